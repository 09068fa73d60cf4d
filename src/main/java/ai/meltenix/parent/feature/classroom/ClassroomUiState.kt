/*
 * Holds one immutable snapshot of the classroom screen: the load flags, the selected child, family
 * members, children and quizzes, and the quiz detail, invite and member sheets that are currently
 * open.
 */
package ai.meltenix.parent.feature.classroom

import ai.meltenix.parent.data.model.FamilyChildBrief
import ai.meltenix.parent.data.model.FamilyMember
import ai.meltenix.parent.data.model.Quiz

data class ClassroomUiState(
    val loading: Boolean = false,
    val refreshing: Boolean = false,
    val childId: String? = null,
    val childName: String = "孩子",
    val members: List<FamilyMember> = emptyList(),
    val children: List<FamilyChildBrief> = emptyList(),
    val quizzes: List<Quiz> = emptyList(),
    val detail: ClassroomDetailState? = null,
    val invite: ClassroomInvite? = null,
    val memberDetail: FamilyMember? = null,
)
