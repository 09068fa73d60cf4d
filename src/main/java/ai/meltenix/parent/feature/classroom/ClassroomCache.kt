/*
 * Serializable snapshot of classroom data: the selected child, family members, child briefs and
 * quizzes.
 */
package ai.meltenix.parent.feature.classroom

import ai.meltenix.parent.data.model.FamilyChildBrief
import ai.meltenix.parent.data.model.FamilyMember
import ai.meltenix.parent.data.model.Quiz
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so fields missing from a decoded payload fall back to no child, the
 * name 孩子 and empty lists.
 */
@Serializable
data class ClassroomCache(
    val childId: String? = null,
    val childName: String = "孩子",
    val members: List<FamilyMember> = emptyList(),
    val children: List<FamilyChildBrief> = emptyList(),
    val quizzes: List<Quiz> = emptyList(),
)
