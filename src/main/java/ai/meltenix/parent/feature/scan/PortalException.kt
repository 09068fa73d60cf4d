package ai.meltenix.parent.feature.scan

import java.io.IOException

/** 设备门户响应异常或数据无法解析。 */
class PortalException(message: String) : IOException(message)
