package ai.meltenix.parent.feature.library

import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.components.MzCardStyle
import ai.meltenix.parent.ui.components.MzListRow
import ai.meltenix.parent.ui.components.MzSectionLabel
import ai.meltenix.parent.ui.components.MzTopBar
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.screen
import ai.meltenix.parent.util.Haptic
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentPaste
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.OndemandVideo
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** 新建卡片集：选择建卡方式。每种方式都从一份新草稿开始。 */
@Composable
fun NewSetScreen(
    vm: DraftViewModel,
    onBack: () -> Unit,
    onMagicNotes: () -> Unit,
    onManual: () -> Unit,
    onAiText: () -> Unit,
    onAiPdf: () -> Unit,
    onAiVideo: () -> Unit,
) {
    val view = LocalView.current
    // Every choice resets the shared draft before leaving, so a new flow never inherits the last
    // one's cards or publish picks.
    fun start(next: () -> Unit) {
        vm.startFlow()
        next()
    }

    Column(Modifier.fillMaxSize().background(screen)) {
        MzTopBar(title = "新建卡片集", onBack = onBack)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Box(Modifier.clickableNoRipple { Haptic.light(view); start(onMagicNotes) }) {
                MzCard(style = MzCardStyle.Ink, padding = 24.dp) {
                    Text("✦", color = paper, fontSize = 28.sp, fontFamily = FontFamily.Serif)
                    Text(
                        "AI 妙笔 · 一拍成卡",
                        modifier = Modifier.padding(top = 8.dp),
                        color = paper, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                    )
                    Text(
                        "拍下课本、笔记或作业，AI 自动提取知识点生成卡片",
                        modifier = Modifier.padding(top = 4.dp),
                        color = paper.copy(alpha = 0.6f), fontSize = 12.sp,
                    )
                }
            }
            MzSectionLabel(text = "其他方式", modifier = Modifier.padding(top = 4.dp))
            MzCard(padding = 0.dp) {
                MzListRow(icon = Icons.Outlined.Edit, title = "手动创建", subtitle = "逐张填写正面与背面") { start(onManual) }
                Divider()
                MzListRow(icon = Icons.Outlined.ContentPaste, title = "粘贴文本", subtitle = "一行一张：单词 , 释义 , 例句") { start(onAiText) }
                Divider()
                MzListRow(icon = Icons.Outlined.Description, title = "PDF / Word 文档", subtitle = "AI 从文档提取卡片") { start(onAiPdf) }
                Divider()
                MzListRow(icon = Icons.Outlined.OndemandVideo, title = "B 站视频", subtitle = "AI 从视频字幕提取卡片") { start(onAiVideo) }
            }
        }
    }
}

@Composable
private fun Divider() {
    Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp).height(1.dp).background(ink.copy(alpha = 0.06f)))
}
