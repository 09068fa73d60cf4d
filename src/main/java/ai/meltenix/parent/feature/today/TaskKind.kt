package ai.meltenix.parent.feature.today

/** 任务分类：运行中 / 暂停 / 已完成，以及系统任务标签。 */
enum class TaskKind { System, Running, Paused, Done }
