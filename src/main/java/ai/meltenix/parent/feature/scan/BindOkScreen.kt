/*
 * Shows a device-binding page that asks the view model to load a device and its candidate
 * children, lets the parent pick or quickly create a child, and then calls bind. The screen only
 * reads from the view model's ui state and sends it user actions. Navigation happens through
 * LaunchedEffect blocks that watch the bound and alreadyBound flags rather than through direct
 * callbacks from the buttons. A loading spinner sits over the content while ui.loading is true.
 */
package ai.meltenix.parent.feature.scan

import ai.meltenix.parent.data.model.Child
import ai.meltenix.parent.data.model.Device
import ai.meltenix.parent.ui.components.MzButtonStyle
import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.components.MzCardStyle
import ai.meltenix.parent.ui.components.MzGlyphAvatar
import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.components.MzSectionLabel
import ai.meltenix.parent.ui.components.MzTopBar
import ai.meltenix.parent.ui.components.ToastCenter
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.components.foreground
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.mist
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.screen
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.vermilion
import ai.meltenix.parent.util.MzText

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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * 绑定设备页 — 选择要绑定的孩子后完成绑定；设备已绑定时提示 Wi-Fi 已更换并返回。
 */
@Composable
fun BindOkScreen(
    deviceCode: String,
    onBound: () -> Unit,
    onClose: () -> Unit,
    reconfigMode: Boolean = false,
    model: BindOkViewModel = hiltViewModel(),
) {
    val ui by model.ui.collectAsStateWithLifecycle()

    // Keyed only on deviceCode, so a new code triggers a fresh load, but a change to reconfigMode
    // alone does not.
    LaunchedEffect(deviceCode) { model.load(deviceCode, reconfigMode) }
    // Keyed on the boolean, so it reruns each time the flag changes, and onBound fires only on the
    // change to true, not on every recomposition while it stays true.
    LaunchedEffect(ui.bound) { if (ui.bound) onBound() }
    LaunchedEffect(ui.alreadyBound) {
        // A device that is already bound skips child selection: the toast is shown and the screen
        // leaves through the same onBound path as a fresh bind.
        if (ui.alreadyBound) {
            ToastCenter.show("Wi-Fi 已更换")
            onBound()
        }
    }

    // Box stacks its children in order, so the loading overlay declared after the Column is drawn
    // on top of it.
    Box(Modifier.fillMaxSize().background(screen), contentAlignment = Alignment.TopStart) {
        Column(Modifier.fillMaxSize().statusBarsPadding()) {
            MzTopBar(title = "绑定设备", onBack = onClose)
            // weight(1f) gives the scrolling area all height left over after the top bar and the
            // button column, which keeps the bind button pinned at the bottom.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Passes the route's deviceCode so the card has something to show before ui.device
                // has loaded.
                DeviceCard(ui.device, deviceCode)
                MzSectionLabel("绑定到哪个孩子")
                MzCard {
                    if (ui.children.isEmpty()) {
                        Text("还没有孩子档案，新建一个即可绑定", color = stone, fontSize = 14.sp, fontFamily = FontFamily.SansSerif)
                    } else {
                        // Selection is decided by id, so at most one row shows as selected, and
                        // tapping only sends the id to the view model.
                        ui.children.forEachIndexed { index, child ->
                            ChildRow(child, child.id == ui.selectedChildId) { model.selectChild(child.id) }
                            // A spacer goes only between rows: with 3 children, spacers follow
                            // indexes 0 and 1 but not 2.
                            if (index < ui.children.lastIndex) Spacer(Modifier.size(8.dp))
                        }
                    }
                }
                // The typed name and chosen grade go straight to the view model, and the trailing
                // lambda passed along does nothing.
                QuickCreateChild(ui.creating) { name, grade -> model.quickCreateChild(name, grade) { } }
            }
            Column(Modifier.padding(20.dp).navigationBarsPadding()) {
                // Enabled only once a child is selected and no bind is running, which stops a
                // second tap from starting another bind while loading is shown.
                MzPrimaryButton(
                    "完成绑定",
                    onClick = { model.bind(deviceCode) },
                    style = MzButtonStyle.Vermilion,
                    enabled = ui.selectedChildId != null && !ui.binding,
                    loading = ui.binding,
                )
            }
        }
        // The overlay depends only on ui.loading, which is separate from the binding flag that
        // drives the button spinner.
        if (ui.loading) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = ink)
            }
        }
    }
}

/** 设备信息卡 — 墨色卡片，显示型号、设备编号与电量/固件/屏幕。 */
@Composable
private fun DeviceCard(device: Device?, deviceCode: String) {
    MzCard(style = MzCardStyle.Ink) {
        val fg = MzCardStyle.Ink.foreground
        // Falls back to a fixed model name when device is null.
        Text(device?.model ?: "墨知学习机", color = fg, fontSize = 18.sp, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Serif)
        Spacer(Modifier.size(4.dp))
        // Shows the loaded device's code when present, otherwise the code the screen was opened
        // with.
        Text(device?.deviceCode ?: deviceCode, color = fg.copy(alpha = 0.60f), fontSize = 13.sp)
        Spacer(Modifier.size(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(24.dp), verticalAlignment = Alignment.Top) {
            // Battery is shown with a percent sign, so 80 becomes "80%", and a missing device or
            // battery shows an em dash.
            SpecItem("电量", device?.battery?.let { "$it%" } ?: "—", fg)
            SpecItem("固件", device?.firmware ?: "—", fg)
            SpecItem("屏幕", device?.screen ?: "—", fg)
        }
    }
}

/**
 * Draws one label-over-value pair, with the label at 60% of the foreground alpha so the value
 * stands out.
 */
@Composable
private fun SpecItem(label: String, value: String, fg: Color) {
    Column {
        Text(label, color = fg.copy(alpha = 0.60f), fontSize = 12.sp)
        Text(value, color = fg, fontSize = 15.sp, fontWeight = FontWeight.Medium)
    }
}

/** 孩子选择行 — 选中时以 mist 底色标出。 */
@Composable
private fun ChildRow(child: Child, selected: Boolean, onClick: () -> Unit) {
    // clip comes before background so the mist fill follows the rounded corners, and padding comes
    // after clickableNoRipple so the tap area includes the 8 dp padding.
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
        MzGlyphAvatar(glyph = child.avatar, size = 40.dp)
        // weight(1f) lets the name column take the free width, which pushes the check mark to the
        // right edge.
        Column(Modifier.weight(1f)) {
            Text(child.name, color = ink, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Text(MzText.gradeLabel(child.grade), color = stone, fontSize = 13.sp)
        }
        if (selected) Text("✓", color = vermilion, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

/** 快速新建孩子档案（姓名+年级）：点击后展开表单。 */
@Composable
private fun QuickCreateChild(creating: Boolean, onCreate: (String, Int) -> Unit) {
    // This state is remembered locally without keys, so it lasts across recompositions but resets
    // if the composable leaves composition; nothing here sets showForm back to false.
    var showForm by remember { mutableStateOf(false) }
    var name by remember { mutableStateOf("") }
    // Grade starts at 1, matching the first of the six grade buttons.
    var grade by remember { mutableStateOf(1) }
    if (!showForm) {
        Text(
            "＋ 新建孩子档案",
            color = vermilion, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
            modifier = Modifier.clickableNoRipple { showForm = true }.padding(4.dp),
        )
    } else {
        MzCard {
            TextField(
                value = name, onValueChange = { name = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("孩子姓名") },
                singleLine = true,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent, unfocusedContainerColor = Color.Transparent,
                ),
            )
            Spacer(Modifier.size(12.dp))
            Text("年级", color = stone, fontSize = 13.sp)
            Spacer(Modifier.size(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Offers only grades 1 to 6, and the selected one is drawn with the inverted ink
                // and paper colours.
                for (g in 1..6) {
                    Box(
                        Modifier.size(40.dp).clip(RoundedCornerShape(10.dp))
                            .background(if (g == grade) ink else mist)
                            .clickableNoRipple { grade = g },
                        contentAlignment = Alignment.Center,
                    ) {
                        Text("$g", color = if (g == grade) paper else ink, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }
            Spacer(Modifier.size(16.dp))
            // Disabled for an empty or whitespace-only name and while creating, and the name is
            // passed exactly as typed, without trimming.
            MzPrimaryButton(
                "创建并选中", style = MzButtonStyle.Ink,
                enabled = name.isNotBlank() && !creating, loading = creating,
                onClick = { onCreate(name, grade) },
            )
        }
    }
}
