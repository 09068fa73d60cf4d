package ai.meltenix.parent.feature.library

/** 候选导入流程的阶段。 */
enum class ImportPhase { Idle, Uploading, Result, Failed }
