/*
 * Compose building blocks for an import screen: a pulsing upload indicator, a result block that
 * lists extracted candidate cards for the parent to tick or untick before adopting them, and a
 * dark pill button. The result block keeps no state of its own. It draws whatever
 * ImportCandidateUiState it receives and reports a row tap as the item id through onToggle and the
 * adopt press through onAdopt. Check marks and the adopt count change only when the caller passes
 * back an updated state. Row taps and pill taps fire a light haptic on the current view before
 * calling back.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.ui.components.MzButtonStyle
import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.components.MzEmptyState
import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.util.Haptic
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 上传中的脉冲提示块。 */
@Composable
fun ImportUploadingBlock(text: String) {
    // Both animated values come from one infinite transition, so the scale and the fade stay in
    // step. Each runs 800 ms and then reverses, so one full pulse in and out takes 1600 ms.
    val transition = rememberInfiniteTransition("pulse")
    val scale by transition.animateFloat(0.8f, 1.15f, infiniteRepeatable(tween(800), RepeatMode.Reverse), "scale")
    val alpha by transition.animateFloat(0.4f, 1f, infiniteRepeatable(tween(800), RepeatMode.Reverse), "alpha")
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 60.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The glyph swells from 0.8x to 1.15x while its alpha rises from 0.4 to 1, then both run
        // back down together.
        Text("✦", color = ink, fontSize = 40.sp, fontFamily = FontFamily.Serif,
            modifier = Modifier.scale(scale).alpha(alpha))
        Text(text, color = ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}

/** 勾选候选卡片结果块。 */
@Composable
fun ImportCandidateResultBlock(
    ui: ImportCandidateUiState,
    onToggle: (String) -> Unit,
    onAdopt: () -> Unit,
    icon: String = "📷",
    emptyDetail: String = "试试重拍更清晰的页面",
) {
    // The view is read here during composition because Haptic.light needs a view and the click
    // lambdas below cannot read a composition local.
    val haptic = LocalView.current
    Box(
        modifier = Modifier.fillMaxWidth().height(64.dp).clip(RoundedCornerShape(16.dp)).background(ink),
        contentAlignment = Alignment.Center,
    ) {
        Text("$icon ${ui.sourceSummary}", color = paper.copy(alpha = 0.6f), fontSize = 12.sp, letterSpacing = 1.sp)
    }
    Text(
        "AI 提取出以下卡片，点击行可取消勾选。家长确认后才会进入孩子设备：",
        modifier = Modifier.fillMaxWidth(), color = stone, fontSize = 12.sp,
    )
    // With no items, an empty-state card takes the place of the rows. The adopt button below still
    // renders.
    if (ui.items.isEmpty()) {
        MzCard(padding = 0.dp, radius = 16.dp) {
            MzEmptyState(title = "未识别出卡片内容", glyph = "✦", subtitle = emptyDetail)
        }
    } else {
        MzCard(padding = 0.dp, radius = 16.dp) {
            ui.items.forEachIndexed { index, item ->
                CandidateRow(item, onClick = { Haptic.light(haptic); onToggle(item.id) })
                // Dividers go only between rows. For three items, a divider follows index 0 and
                // index 1 but not index 2, so the card never ends in a stray line.
                if (index != ui.items.lastIndex) {
                    Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(ink.copy(alpha = 0.06f)))
                }
            }
        }
    }
    // The count in the label comes from ui.checkedCount as supplied and is not recounted from
    // items here.
    MzPrimaryButton(
        text = "采用 ${ui.checkedCount} 张 → 进入编辑",
        style = MzButtonStyle.Vermilion,
        onClick = { onAdopt() },
    )
}

/**
 * The whole row is the tap target. An unchecked item stays visible but is dimmed to stone and
 * struck through, so it can be ticked again.
 */
@Composable
private fun CandidateRow(item: CandidateItem, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().clickableNoRipple(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A checked box is filled with ink. An unchecked box draws only a faint border, using the
        // same 6 dp corner shape as the clip so the outline matches the rounded edge.
        Box(
            modifier = Modifier.size(20.dp).clip(RoundedCornerShape(6.dp)).then(
                if (item.checked) Modifier.background(ink) else Modifier.border(1.dp, ink.copy(alpha = 0.25f), RoundedCornerShape(6.dp))
            ),
            contentAlignment = Alignment.Center,
        ) {
            if (item.checked) Text("✓", color = paper, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        }
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // weight(1f, fill = false) lets a long front shrink and ellipsize to leave room
                // for the badge, without stretching a short front across the row.
                Text(
                    item.front, modifier = Modifier.weight(1f, fill = false),
                    color = if (item.checked) ink else stone, fontSize = 13.sp, fontWeight = FontWeight.SemiBold,
                    textDecoration = if (item.checked) null else TextDecoration.LineThrough,
                    maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
                // The example badge appears only when the item has an example and is still
                // checked.
                if (item.example.isNotEmpty() && item.checked) {
                    Box(
                        modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(ink)
                            .padding(horizontal = 4.dp, vertical = 1.dp)
                    ) { Text("含例句", color = paper, fontSize = 10.sp, fontWeight = FontWeight.Bold) }
                }
            }
            // The back line is skipped when empty, so rows that have only a front stay one line
            // shorter.
            if (item.back.isNotEmpty()) {
                Text(
                    item.back, color = stone, fontSize = 11.sp,
                    textDecoration = if (item.checked) null else TextDecoration.LineThrough,
                    maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** 墨色胶囊按钮。 */
@Composable
fun ImportInkPill(text: String, onClick: () -> Unit) {
    // clickableNoRipple sits before padding, so the padded edge of the pill also responds to taps.
    val view = LocalView.current
    Box(
        modifier = Modifier.clip(CircleShape).background(ink)
            .clickableNoRipple { Haptic.light(view); onClick() }
            .padding(horizontal = 16.dp, vertical = 9.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(text, color = paper, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}
