package ai.meltenix.parent.feature.scan

/** 相机权限状态 */
enum class CameraPermission { Undetermined, Granted, Denied }
