package ai.meltenix.parent.feature.scan

/** 码来自扫码还是手输 */
enum class CodeSource { Camera, Manual }
