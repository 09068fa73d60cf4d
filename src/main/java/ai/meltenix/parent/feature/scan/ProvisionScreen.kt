package ai.meltenix.parent.feature.scan

import ai.meltenix.parent.ui.components.MzButtonStyle
import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.components.MzCardStyle
import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.components.MzSectionLabel
import ai.meltenix.parent.ui.components.MzTopBar
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.mist
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.screen
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.vermilion

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * 设备配网页 — 加入设备热点，选择家里的 Wi-Fi 并提交，等设备联网；成功后带设备码去绑定。
 */
@Composable
fun ProvisionScreen(
    ssid: String,
    onSubmit: (deviceCode: String?) -> Unit,
    onBack: () -> Unit,
    vm: ProvisionViewModel = hiltViewModel(),
) {
    val ui by vm.ui.collectAsStateWithLifecycle()
    var password by remember { mutableStateOf("") }

    // start ignores every call after the first, so recomposition never restarts the join.
    LaunchedEffect(ssid) { vm.start(ssid) }
    val close = { vm.cancel(); onBack() }

    Box(Modifier.fillMaxSize().background(screen), contentAlignment = Alignment.TopStart) {
        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            MzTopBar(title = "设备配网", onBack = close)
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                when (val stage = ui.stage) {
                    ProvisionStage.Joining -> ProgressNote("正在连接设备热点「${ui.ssid}」…")
                    ProvisionStage.ManualJoin -> MzCard(style = MzCardStyle.Mist) {
                        Text(ui.joinFailureReason ?: "未能自动连接设备热点", color = ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                        Spacer(Modifier.size(8.dp))
                        Text("请在系统 Wi-Fi 设置中连接「${ui.ssid}」，再回到这里继续。", color = stone, fontSize = 13.sp)
                    }
                    ProvisionStage.Scanning -> ProgressNote("正在获取附近的 Wi-Fi…")
                    ProvisionStage.Form -> {
                        MzSectionLabel("选择家里的 Wi-Fi")
                        MzCard {
                            if (ui.aps.isEmpty()) Text("附近没有找到 Wi-Fi", color = stone, fontSize = 14.sp)
                            ui.aps.forEachIndexed { index, ap ->
                                ApRow(ap, ap.ssid == ui.selectedSsid) { vm.selectAp(ap.ssid) }
                                if (index < ui.aps.lastIndex) Spacer(Modifier.size(8.dp))
                            }
                        }
                        Text(
                            "重新扫描",
                            color = vermilion, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                            modifier = Modifier.clickableNoRipple { vm.rescanAps() }.padding(4.dp),
                        )
                        // An open network needs no password; the view model refuses an empty one
                        // for a secured network.
                        TextField(
                            value = password, onValueChange = { password = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text("Wi-Fi 密码（开放网络可不填）") },
                            singleLine = true,
                            visualTransformation = PasswordVisualTransformation(),
                            colors = TextFieldDefaults.colors(
                                focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent,
                            ),
                        )
                    }
                    ProvisionStage.Submitting -> ProgressNote("正在把 Wi-Fi 信息发给设备…")
                    ProvisionStage.WaitingDevice -> ProgressNote("设备正在连接 Wi-Fi，请稍候…")
                    ProvisionStage.Success -> ResultNote("✓", ink, "设备已连上 Wi-Fi")
                    is ProvisionStage.Failed -> ResultNote("!", vermilion, stage.message)
                }
            }
            // One action per stage that waits for the user; the busy stages show none.
            val action: Pair<String, () -> Unit>? = when (ui.stage) {
                ProvisionStage.ManualJoin -> "我已连接" to vm::confirmManualJoined
                ProvisionStage.Form -> "连接" to { vm.submitSelected(password) }
                // Without a device code the host goes back to the scanner to read it from the screen.
                ProvisionStage.Success -> "继续绑定" to { onSubmit(ui.deviceCode) }
                is ProvisionStage.Failed -> "重试" to vm::retryFromFailure
                else -> null
            }
            action?.let { (text, onClick) ->
                Column(Modifier.padding(20.dp).navigationBarsPadding()) {
                    MzPrimaryButton(text, style = MzButtonStyle.Vermilion, onClick = onClick)
                }
            }
        }
    }
}

/** 忙碌阶段：居中 spinner 加一行说明。 */
@Composable
private fun ProgressNote(text: String) {
    Column(
        Modifier.fillMaxWidth().padding(top = 64.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CircularProgressIndicator(color = ink)
        Text(text, color = stone, fontSize = 14.sp, textAlign = TextAlign.Center)
    }
}

/** 结果阶段：圆形标记加结果文字。 */
@Composable
private fun ResultNote(glyph: String, tint: Color, text: String) {
    Column(
        Modifier.fillMaxWidth().padding(top = 64.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(Modifier.size(64.dp).clip(CircleShape).background(tint), contentAlignment = Alignment.Center) {
            Text(glyph, color = paper, fontSize = 28.sp, fontWeight = FontWeight.Medium)
        }
        Text(text, color = ink, fontSize = 15.sp, textAlign = TextAlign.Center)
    }
}

/** Wi-Fi 行 — 选中时以 mist 底色标出。 */
@Composable
private fun ApRow(ap: PortalAp, selected: Boolean, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (selected) mist else Color.Transparent)
            .clickableNoRipple(onClick = onClick)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(ap.ssid, Modifier.weight(1f), color = ink, fontSize = 15.sp, fontWeight = FontWeight.Medium)
        Text(if (ap.isOpen) "开放" else "加密", color = stone, fontSize = 13.sp)
        if (selected) Text("✓", color = vermilion, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}
