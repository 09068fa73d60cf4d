package ai.meltenix.parent.feature.library

/** 候选导入流程的界面状态。 */
data class ImportCandidateUiState(
    val phase: ImportPhase = ImportPhase.Idle,
    /** 识别失败时的提示文案。 */
    val failureMessage: String = "",
    /** 识别结果顶部的来源摘要。 */
    val sourceSummary: String = "",
    val items: List<CandidateItem> = emptyList(),
    val suggestedTitle: String = "",
) {
    /** 已勾选的候选卡数量。 */
    val checkedCount: Int get() = items.count { it.checked }
}
