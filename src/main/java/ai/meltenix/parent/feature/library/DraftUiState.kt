package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.SetDraft

/** 草稿工作台的快照。 */
data class DraftUiState(
    val draft: SetDraft = SetDraft(),
    /** 展开的卡片 id 集合。 */
    val expandedIds: Set<String> = emptySet(),
    /** 正在进行 AI 加载的卡片 id 集合。 */
    val aiLoadingIds: Set<String> = emptySet(),
    val publishing: Boolean = false,
    /** 孩子名，缺省为「孩子」。 */
    val childName: String = "孩子",
)
