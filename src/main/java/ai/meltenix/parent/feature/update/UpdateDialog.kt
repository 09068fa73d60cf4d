/*
 * Shows an update prompt driven by two view-model flows: a null pending update draws nothing, and
 * a non-null download progress switches the dialog from its offer view to its downloading view.
 * The back key, an outside tap and the later button all route to laterUpdate, and all are gated by
 * one dismissable flag.
 */
package ai.meltenix.parent.feature.update

import ai.meltenix.parent.ui.AppViewModel
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * 升级弹窗（强/弱），observing [AppViewModel.pendingUpdate]：
 * - 非空时弹出；强升级 (`forceUpdate=true`) 不可关闭且仅展示「立即升级」；弱升级展示「立即升级 / 稍后」；
 * - 点升级调用 [AppViewModel.upgrade]，下载进度通过 [AppViewModel.downloadProgress] 反馈。
 */
@Composable
fun UpdateHost(appViewModel: AppViewModel) {
    // Collection pauses while the lifecycle is below STARTED, so the dialog reflects state only
    // while visible.
    val pendingUpdate by appViewModel.pendingUpdate.collectAsStateWithLifecycle()
    val downloadProgress by appViewModel.downloadProgress.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val info = pendingUpdate ?: return
    // A null progress means no download is running, which is not the same as a progress of zero.
    val downloading = downloadProgress != null
    // 下载中、强升级：禁止关闭
    val dismissable = !info.forceUpdate && !downloading

    AlertDialog(
        onDismissRequest = { if (dismissable) appViewModel.laterUpdate() },
        title = { Text(if (info.versionName != null) "发现新版本 ${info.versionName}" else "发现新版本") },
        text = {
            Column {
                val changelog = info.changelog
                // A whitespace-only changelog also gets the default text.
                if (!changelog.isNullOrBlank()) {
                    Text(changelog)
                } else {
                    Text("有新版本可用，建议立即升级以获得更好体验。")
                }
                if (downloading) {
                    Spacer(Modifier.height(16.dp))
                    // A delegated property cannot be smart-cast, so progress is re-read here with
                    // a 0f fallback.
                    LinearProgressIndicator(progress = {
                        downloadProgress ?: 0f
                    }, modifier = Modifier.fillMaxWidth())
                    Spacer(Modifier.height(8.dp))
                    // Progress is a 0 to 1 fraction, and toInt truncates it, so 0.456 shows as
                    // 45%.
                    Text("正在下载 ${(((downloadProgress ?: 0f) * 100).toInt())}%")
                }
            }
        },
        confirmButton = {
            // 下载中按钮禁用，文案改为“下载中…”
            TextButton(
                onClick = { appViewModel.upgrade(context) },
                enabled = !downloading,
            ) {
                Text(if (downloading) "下载中…" else "立即升级")
            }
        },
        dismissButton = if (dismissable) {
            { TextButton(onClick = { appViewModel.laterUpdate() }) { Text("稍后") } }
        } else null,
        properties = DialogProperties(
            dismissOnBackPress = dismissable,
            dismissOnClickOutside = dismissable,
        ),
    )
}
