package ai.meltenix.parent.data.model

import kotlinx.serialization.Serializable

/**
 * 创建/修改卡片集的响应。`set` 直接使用 [CardSetSummary]。
 */
@Serializable
data class SetMutationResponse(
    val set: CardSetSummary,
    val cards: List<Card> = emptyList(),
)
