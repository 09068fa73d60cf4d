/*
 * Holds the editable input for creating or editing a card set, whose cards list may include blank
 * rows; validCards drops rows lacking front or back text, and cardInputs turns the remaining rows
 * into CardInput values.
 */
package ai.meltenix.parent.data.model

import java.util.UUID

/**
 * 创建/修改卡片集用的输入模型。[cardInputs] 只把有效的卡片映射为 [CardInput]。
 */
data class SetDraft(
    val title: String = "",
    val subject: String = "english",
    val grade: Int? = null,
    val tags: List<String> = emptyList(),
    val visibility: String = "family",
    val source: String = "manual",
    val cards: List<DraftCard> = emptyList(),
) {
    /**
     * Each new row gets a random UUID id by default, and its fields start as empty strings rather
     * than null.
     */
    data class DraftCard(
        val id: String = UUID.randomUUID().toString(),
        val front: String = "",
        val back: String = "",
        val phonetic: String = "",
        val example: String = "",
        val mixHint: String = "",
        val figureKey: String = "",
    )

    /** 只保留 front/back 去掉空白后都有内容的卡片（空行直接略过）。 */
    val validCards: List<DraftCard> get() = cards.filter { it.front.trim().isNotEmpty() && it.back.trim().isNotEmpty() }

    /** 映射为 [CardInput]。空的可选字段以 null 发送。 */
    val cardInputs: List<CardInput> get() = validCards.map {
        // Only front and back are trimmed; optional fields become null only when exactly empty, so
        // phonetic "" sends null while " " is sent unchanged.
        CardInput(
            front = it.front.trim(),
            back = it.back.trim(),
            phonetic = it.phonetic.ifEmpty { null },
            example = it.example.ifEmpty { null },
            mixHint = it.mixHint.ifEmpty { null },
            figureKey = it.figureKey.ifEmpty { null },
        )
    }
}
