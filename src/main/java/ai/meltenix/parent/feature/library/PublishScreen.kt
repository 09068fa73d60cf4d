/*
 * Renders the publish-and-schedule screen for the current draft card set, reading the draft, child
 * name and publishing flag from the view model's observed UI state. It shows a summary card, two
 * segment pickers for schedule and visibility, a note and a save button. Picker choices live in
 * local Compose state seeded from the view model's stored indices, and each change is written back
 * through rememberPublish. The button passes both indices to publish, and onPublished runs only
 * when publish invokes its completion lambda.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.ui.components.MzButtonStyle
import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.components.MzCardStyle
import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.components.MzSectionLabel
import ai.meltenix.parent.ui.components.MzTopBar
import ai.meltenix.parent.ui.components.SegmentPicker
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.screen
import ai.meltenix.parent.ui.theme.stone
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun PublishScreen(
    draftVm: DraftViewModel,
    onBack: () -> Unit,
    onPublished: () -> Unit,
) {
    // collectAsState recomposes the screen whenever ui emits, so the draft summary and the
    // button's loading state follow the view model.
    val ui by draftVm.ui.collectAsState()
    // remember without keys seeds from the view model only on first composition; later changes to
    // publishScheduleIndex or publishVisibilityIndex do not reset these local values.
    var scheduleIndex by remember { mutableIntStateOf(draftVm.publishScheduleIndex) }
    var visibilityIndex by remember { mutableIntStateOf(draftVm.publishVisibilityIndex) }
    val plan = ui.draft
    // A title that is empty or only whitespace shows a fixed placeholder label instead.
    val title = plan.title.trim().ifEmpty { "未命名卡片集" }
    val countText = buildString {
        append("${plan.validCards.size} 张卡片")
        // Counts cards whose trimmed example or mixHint is non-empty. With 5 valid cards, 2 of
        // them having an example, the text reads "5 张卡片 · 2 张含例句/易混" plus the visibility part.
        // When the count is 0, the middle segment is left out.
        val advanced = plan.validCards.count { it.example.trim().isNotEmpty() || it.mixHint.trim().isNotEmpty() }
        if (advanced > 0) append(" · $advanced 张含例句/易混")
        // Index 0 gives the family-only label and any other index the public one. Reading
        // visibilityIndex here makes the summary update as soon as the picker changes.
        append(if (visibilityIndex == 0) " · 仅家庭可见" else " · 公开到墨知社区")
    }
    Column(Modifier.fillMaxSize().background(screen)) {
        MzTopBar(title = "发布与排程", onBack = onBack)
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            MzCard(style = MzCardStyle.Ink, padding = 28.dp) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text("即将保存", color = paper.copy(alpha = 0.5f), fontSize = 11.sp, letterSpacing = 2.sp)
                    Text(
                        title,
                        color = paper,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = FontFamily.Serif,
                        textAlign = TextAlign.Center,
                    )
                    Text(
                        countText,
                        color = paper.copy(alpha = 0.6f),
                        fontSize = 11.sp,
                    )
                }
            }
            MzSectionLabel(text = "学习排程", modifier = Modifier.padding(top = 4.dp))
            // Each option list shows the second element of its pair, so a selected index is the
            // position in scheduleOptions or visibilityOptions.
            SegmentPicker(
                options = draftVm.scheduleOptions.map { it.second },
                selectedIndex = scheduleIndex,
                onSelect = { scheduleIndex = it; draftVm.rememberPublish(it, visibilityIndex) },
            )
            MzSectionLabel(text = "可见范围", modifier = Modifier.padding(top = 4.dp))
            SegmentPicker(
                options = draftVm.visibilityOptions.map { it.second },
                selectedIndex = visibilityIndex,
                onSelect = { visibilityIndex = it; draftVm.rememberPublish(scheduleIndex, it) },
            )
            MzCard(style = MzCardStyle.Mist, radius = 14.dp, padding = 16.dp) {
                Text(
                    "保存后将进入${ui.childName}的「今日任务」，今晚 21:00 Wi-Fi 同步生效；错答卡片自动进入间隔复习。",
                    modifier = Modifier.padding(top = 0.dp),
                    color = stone,
                    fontSize = 11.sp,
                )
            }
            // loading is bound to ui.publishing, so the button reflects the view model's in-flight
            // publish.
            MzPrimaryButton(
                text = "保存并推送给${ui.childName}",
                style = MzButtonStyle.Vermilion,
                loading = ui.publishing,
            ) {
                // Publishes with the locally held indices rather than re-reading them from the
                // view model.
                draftVm.publish(scheduleIndex, visibilityIndex) { onPublished() }
            }
        }
    }
}
