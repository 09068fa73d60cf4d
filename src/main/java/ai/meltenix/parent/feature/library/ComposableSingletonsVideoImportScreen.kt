package ai.meltenix.parent.feature.library

import ai.meltenix.parent.ui.theme.stone
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Hint text: subtitles are extracted, and short videos without subtitles get audio transcription
 * taking minutes.
 */
internal val `lambda-1`: @Composable ColumnScope.() -> Unit = { Text("提取依赖视频字幕（CC / AI 字幕）；无字幕的短视频会转写音频，耗时约 1~2 分钟。",
    color = stone, fontSize = 11.sp) }
