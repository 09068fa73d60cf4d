/*
 * Holds the setup wizard's form values and submission flags as an immutable data class. Its
 * computed properties turn the stored indices into display labels and backend codes from
 * SetupViewModel's tables.
 */
package ai.meltenix.parent.feature.setup

/**
 * 入户绑定向导（SetupViewModel）UI 状态。
 *
 * - kid：avatarIndex（头像）/ nickname / gradeIndex（年级，grade = gradeIndex + 1）/
 *        textbookIndex（教材版本）/ focusSelected（薄弱科目复选）。
 * - book：bound / boundDeviceCode / createdChildId（建档成功后的 id）/
 *        profileSubmitting（建档调用中）/ submitting（绑定提交中）。
 */
data class SetupUiState(
    // kid
    val avatarIndex: Int = 0,
    val nickname: String = "",
    val gradeIndex: Int = 2,
    val textbookIndex: Int = 0,
    val focusSelected: Set<Int> = setOf(0), // 默认预选第 0 项
    // book
    val bound: Boolean = false,
    val boundDeviceCode: String? = null,
    val createdChildId: String? = null,
    val profileSubmitting: Boolean = false,
    val submitting: Boolean = false,
) {
    /**
     * An index past the end of its table falls back to a fixed entry instead of throwing, so a bad
     * avatarIndex still yields AVATARS[0].
     */
    val avatarChar: String get() = SetupViewModel.AVATARS.getOrElse(avatarIndex) { SetupViewModel.AVATARS[0] }
    /**
     * A blank or all-space nickname becomes the default name.
     */
    val effectiveNickname: String get() = nickname.trim().ifEmpty { "小宇" }
    /** 后端使用的年级（gradeIndex + 1）。 */
    val grade: Int get() = gradeIndex + 1
    /**
     * The grade fallback uses index 2, the same as the default gradeIndex.
     */
    val gradeLabel: String get() = SetupViewModel.GRADE_LABELS.getOrElse(gradeIndex) { SetupViewModel.GRADE_LABELS[2] }
    val textbookCode: String get() = SetupViewModel.TEXTBOOK_CODES.getOrElse(textbookIndex) { SetupViewModel.TEXTBOOK_CODES[0] }
    val textbookLabel: String get() = SetupViewModel.TEXTBOOK_LABELS.getOrElse(textbookIndex) { SetupViewModel.TEXTBOOK_LABELS[0] }
    /** 选中的薄弱科目学科码列表，按序号排序，越界的序号跳过。 */
    val selectedFocusCodes: List<String> get() = focusSelected.sorted().mapNotNull { SetupViewModel.FOCUS_CODES.getOrNull(it) }
}
