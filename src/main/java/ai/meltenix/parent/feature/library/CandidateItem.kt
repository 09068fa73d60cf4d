package ai.meltenix.parent.feature.library

import java.util.UUID

/**
 * 候选卡片：id 缺省时随机生成，checked 表示是否选中。
 */
data class CandidateItem(
    val id: String = UUID.randomUUID().toString(),
    val front: String,
    val back: String,
    val example: String,
    val checked: Boolean,
    val figureKey: String,
)
