package ai.meltenix.parent.feature.today

/** 墨水屏同步状态；nextSyncLabel 为待同步时的当地 `HH:mm`。 */
data class TodaySyncState(
    val status: TodaySyncStatus = TodaySyncStatus.Unbound,
    val nextSyncLabel: String? = null,
)
