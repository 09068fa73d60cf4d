package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/**
 * 카드 세트 생성/수정의 응답. `set`은 [CardSetSummary]를 그대로 쓴다.
 */
@Serializable
data class SetMutationResponse(
    val set: CardSetSummary,
    val cards: List<Card> = emptyList(),
)
