package ai.meltenix.parent.feature.today

enum class TodaySyncStatus { Unbound, Pending, Synced }
