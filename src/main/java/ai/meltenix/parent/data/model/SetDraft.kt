package ai.meltenix.parent.data.model

import java.util.UUID

/**
 * 카드 세트 생성/수정에 쓰는 입력 모델. [cardInputs] 는 유효한 카드만 [CardInput] 으로 매핑한다.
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
     * Each new row gets a random UUID id by default, while copy() keeps the existing id. The id
     * never reaches CardInput, so it exists only to identify rows within the draft.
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

    /** front/back 둘 다 공백 제외 후 채워진 카드만 남긴다(빈 행은 조용히 제외). */
    val validCards: List<DraftCard> get() = cards.filter { it.front.trim().isNotEmpty() && it.back.trim().isNotEmpty() }

    /** [CardInput] 형태로 매핑. 빈 선택 필드는 null 로 보낸다. */
    val cardInputs: List<CardInput> get() = validCards.map {
        // Only front and back are trimmed. Optional fields become null only when exactly empty, so
        // a value of "  " is sent unchanged rather than as null.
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
