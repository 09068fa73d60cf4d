/*
 * Turns pasted text into draft flashcards, one per non-blank line, and shows a screen where the
 * user types or loads sample text, sees a live preview and hands the cards on. The text is the
 * only state; parseImport runs on it at every recomposition, so the preview count and the cards
 * passed on both come from the same current input. The generate button stores a SetDraft in the
 * draft view model and then calls onGenerated, or only shows a toast when nothing parses.
 * PreviewRow draws one parsed card.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.SetDraft
import ai.meltenix.parent.data.model.SetDraft.DraftCard
import ai.meltenix.parent.ui.components.MzButtonStyle
import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.components.MzSectionLabel
import ai.meltenix.parent.ui.components.MzTopBar
import ai.meltenix.parent.ui.components.ToastCenter
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.screen
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.util.Haptic
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Sample input for the top bar action; it mixes two-field and three-field lines, so loading it
 * shows rows both with and without the example badge.
 */
private const val IMPORT_DEMO =
    "hamburger, 汉堡包, I had a hamburger for lunch. 我午饭吃了一个汉堡。\n" +
    "sandwich, 三明治\n" +
    "hot dog, 热狗\n" +
    "French fries, 炸薯条\n" +
    "ice cream, 冰淇淋, Ice cream melts fast in summer. 冰淇淋夏天化得很快。\n" +
    "dumpling, 饺子"

// 逗号 / 全角逗号 / Tab 均视为分隔符。字段依次：单词 , 释义 , 例句（可选）。
// 只有 单词 或 单词+释义 时不带例句。
private val SEPS = charArrayOf('\t', ',', '，')

/**
 * Cuts only at the first two separators, so anything after the second one stays in the example,
 * commas included: "a, b, c, d" gives front "a", back "b", example "c, d".
 */
fun parseImport(text: String): List<DraftCard> {
    // "\r\n" comes first because split matches the earliest listed delimiter at each position, so
    // a Windows line ending counts as one break; blank lines are dropped afterwards anyway.
    val lines = text.split("\r\n", "\n", "\r")
        .map { it.trim() }
        .filter { it.isNotEmpty() }
    val cards = lines.map { line ->
        val i = line.indexOfAny(SEPS)
        if (i >= 0) {
            val front = line.substring(0, i).trim()
            val rest = line.substring(i + 1).trim()
            val j = rest.indexOfAny(SEPS)
            // A single separator gives front and back only, as in "sandwich, 三明治".
            if (j < 0) DraftCard(front = front, back = rest)
            else DraftCard(
                front = front,
                back = rest.substring(0, j).trim(),
                example = rest.substring(j + 1).trim(),
            )
        } else {
            // A line with no separator becomes a card with only its front set.
            DraftCard(front = line)
        }
    }
    // A line that starts with a separator, such as ", 苹果", has an empty front and is dropped here,
    // so it is neither previewed nor counted.
    return cards.filter { it.front.isNotEmpty() }
}

@Composable
fun ImportTextScreen(
    draftVm: DraftViewModel,
    onBack: () -> Unit,
    onGenerated: () -> Unit,
) {
    // Held with remember only, so the text lasts as long as this composition.
    var text by remember { mutableStateOf("") }
    val view = LocalView.current
    // Reparsed on every keystroke; the list is small enough that no caching is done.
    val rows = parseImport(text)

    Column(
        modifier = Modifier.fillMaxSize().background(screen),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The sample action replaces whatever was typed rather than appending to it.
        MzTopBar(
            title = "批量导入",
            onBack = onBack,
            trailing = {
                Text(
                    "示例 ↧",
                    color = stone,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickableNoRipple { Haptic.light(view); text = IMPORT_DEMO }
                        .padding(horizontal = 8.dp),
                )
            },
        )
        Column(
            modifier = Modifier.fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text("一行一张卡片：单词 , 释义 , 例句（可选），用逗号或 Tab 分隔：",
                color = stone, fontSize = 12.sp, modifier = Modifier.fillMaxWidth().padding(top = 4.dp))

            MzCard(radius = 12.dp, padding = 16.dp) {
                Box(modifier = Modifier.fillMaxWidth().heightIn(min = 140.dp)) {
                    // The hint is drawn under the field in the same Box and only while the text is
                    // empty; it is never parsed.
                    if (text.isEmpty()) Text("apple, 苹果\nbread, 面包\nhamburger, 汉堡包",
                        color = stone, fontSize = 13.sp, fontFamily = FontFamily.Monospace, lineHeight = 22.sp)
                    BasicTextField(
                        value = text, onValueChange = { text = it },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 140.dp),
                        textStyle = TextStyle(color = ink, fontSize = 13.sp, fontFamily = FontFamily.Monospace, lineHeight = 22.sp),
                        cursorBrush = SolidColor(ink),
                    )
                }
            }

            MzCard(radius = 16.dp, padding = 16.dp) {
                MzSectionLabel("解析预览 · ${rows.size} 张")
                if (rows.isEmpty()) {
                    Text("粘贴后这里实时预览", color = stone, fontSize = 12.sp,
                        modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp))
                } else {
                    Column(modifier = Modifier.padding(top = 4.dp)) {
                        // The preview shows at most four rows.
                        rows.take(4).forEachIndexed { i, card ->
                            PreviewRow(card)
                            // A divider follows each shown row except the last, unless more rows
                            // exist; with 6 rows, four rows get four dividers and the note below
                            // reads "还有 2 行".
                            if (i < rows.take(4).size - 1 || rows.size > 4) {
                                Box(modifier = Modifier.fillMaxWidth().height(1.dp)
                                    .background(ink.copy(alpha = 0.06f)))
                            }
                        }
                        if (rows.size > 4) Text("… 还有 ${rows.size - 4} 行",
                            color = stone, fontSize = 11.sp,
                            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp))
                    }
                }
            }

            MzPrimaryButton(
                text = "生成卡片 → 进入编辑", style = MzButtonStyle.Ink, onClick = {
                    if (rows.isEmpty()) ToastCenter.show("请先粘贴内容")
                    else {
                        // The cards are exactly the previewed rows, under a fixed title and source
                        // "import".
                        draftVm.setDraft(SetDraft(title = "批量导入卡片集", source = "import", cards = rows))
                        ToastCenter.show("已生成 ${rows.size} 张卡片")
                        onGenerated()
                    }
                },
            )
            Spacer(Modifier.height(8.dp))
        }
    }
}

@Composable
private fun PreviewRow(card: DraftCard) {
    // Front on the left, an example badge if the card has one, and the meaning pushed to the far
    // end.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(card.front, color = ink, fontSize = 13.sp, fontWeight = FontWeight.Bold,
            maxLines = 1, overflow = TextOverflow.Ellipsis)
        if (card.example.isNotEmpty()) {
            Box(modifier = Modifier.clip(RoundedCornerShape(4.dp)).background(ink)
                .padding(horizontal = 4.dp, vertical = 1.dp)) {
                Text("例", color = paper, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
        }
        // The weighted spacer takes the leftover width so the meaning sits at the right edge.
        Spacer(Modifier.weight(1f))
        // An empty meaning shows a note that it can be filled in with AI instead of leaving a
        // blank.
        Text(card.back.ifEmpty { "（缺释义，可用 AI 补全）" }, color = stone, fontSize = 13.sp,
            maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
