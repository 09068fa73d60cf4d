/*
 * Renders the editor for a card-set draft: a top bar, a scrolling list, a pinned next button and a
 * tag-entry dialog. The list holds a header card, one editable row per draft card, an add button
 * and a count line. All draft data is read from the DraftViewModel's ui state flow, and every edit
 * goes back through its methods or per-card action objects, so these composables keep no copy of
 * the draft. Only the dialog's visibility and the tag text being typed live in local remembered
 * state. Moving on is gated on the view model's completeCount.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.SetDraft
import ai.meltenix.parent.ui.components.MzButtonStyle
import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.components.MzSectionLabel
import ai.meltenix.parent.ui.components.MzTopBar
import ai.meltenix.parent.ui.components.ToastCenter
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.theme.MzRadius
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.mist
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.screen
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.white
import ai.meltenix.parent.util.Haptic
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Collects draftVm.ui, so every change the view model publishes recomposes the screen. onBack is
 * wired to the top bar, and onNext is only called from the bottom button after the completeness
 * check.
 */
@Composable
fun SetEditorScreen(draftVm: DraftViewModel, onBack: () -> Unit, onNext: () -> Unit) {
    val ui by draftVm.ui.collectAsState()
    val view = LocalView.current
    // Dialog state is remembered locally rather than in the view model, so it survives
    // recomposition but not leaving the composition. The text is cleared each time the dialog
    // opens, in onAddTag below.
    var showTagAlert by remember { mutableStateOf(false) }
    var tagInput by remember { mutableStateOf("") }

    Column(Modifier.fillMaxSize().background(screen)) {
        MzTopBar(
            title = "编辑卡片集",
            onBack = onBack,
        )
        // weight(1f) gives the list all the height left after the top bar and the bottom button
        // box, so the button stays pinned while the list scrolls.
        Box(Modifier.weight(1f)) {
            LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                item {
                    // Header edits go straight to view model method references. The add-tag
                    // callback only opens the local dialog; the tag itself is added later by the
                    // dialog's confirm button.
                    HeaderCard(
                        ui.draft,
                        draftVm.subjectLabel,
                        draftVm.gradeLabel,
                        draftVm::setTitle,
                        draftVm::cycleSubject,
                        draftVm::cycleGrade,
                        draftVm::removeTag,
                        onAddTag = {
                            tagInput = ""
                            showTagAlert = true
                        },
                    )
                }
                val cards = ui.draft.cards
                // Keys must be unique card ids, because Compose's lazy list rejects duplicate
                // keys. Stable keys also keep each row's text field state attached to its card
                // when cards are added or deleted.
                items(cards, key = { it.id }) { card ->
                    val index = cards.indexOf(card)
                    EditorCardRow(
                        index,
                        card,
                        expanded = card.id in ui.expandedIds,
                        aiLoading = card.id in ui.aiLoadingIds,
                        extCount = listOf(card.example, card.mixHint).count { it.isNotBlank() },
                        onFront = SetFrontAction(draftVm, card),
                        onBack = SetBackAction(draftVm, card),
                        onExample = SetExampleAction(draftVm, card),
                        onMixHint = SetMixHintAction(draftVm, card),
                        onAi = CompleteCardAction(draftVm, card),
                        onToggleExpand = ToggleCardAction(draftVm, card),
                        onDelete = DeleteCardAction(draftVm, card),
                    )
                }
                // Adding goes through the view model; the new row appears once ui emits a draft
                // with the extra card.
                item { AddCardButton(draftVm::addCard) }
                item {
                    // Counts every card in the draft, filled or not.
                    val count = ui.draft.cards.size
                    Text(
                        "\u5171 $count \u5f20 \u00b7 \u6b63\u53cd\u9762\u90fd\u586b\u5199\u624d\u4f1a\u751f\u6548",
                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                        color = stone,
                        fontSize = 11.sp,
                        letterSpacing = 2.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
        // Padding order matters here. The fixed 20/8/20/4 dp padding sits inside the navigation
        // bar and keyboard insets, so with the keyboard open the button rides above it instead of
        // being covered.
        Box(
            Modifier
                .fillMaxWidth()
                .background(screen)
                .padding(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 4.dp)
                .navigationBarsPadding()
                .imePadding(),
        ) {
            MzPrimaryButton(
                text = "下一步",
                style = MzButtonStyle.Ink,
                onClick = {
                    if (draftVm.completeCount <= 0) {
                        ToastCenter.show("至少完成一张卡片的正反面")
                    } else {
                        onNext()
                    }
                },
            )
        }
    }
    // The dialog sits outside the Column in this composable, so it overlays the whole screen while
    // showTagAlert is true.
    if (showTagAlert) {
        AlertDialog(
            onDismissRequest = { showTagAlert = false },
            confirmButton = {
                TextButton(onClick = {
                    draftVm.addTag(tagInput)
                    showTagAlert = false
                }) { Text("添加") }
            },
            dismissButton = {
                TextButton(onClick = { showTagAlert = false }) { Text("取消") }
            },
            title = { Text("添加标签") },
            text = {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(52.dp)
                        .clip(RoundedCornerShape(MzRadius.field))
                        .background(white)
                        .border(1.dp, ink.copy(alpha = 0.12f), RoundedCornerShape(MzRadius.field))
                        .padding(horizontal = 16.dp),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // The placeholder is drawn under the text field only while nothing is typed;
                    // the first character hides it.
                    if (tagInput.isEmpty()) {
                        Text("如：期末复习", fontSize = 15.sp, color = stone)
                    }
                    BasicTextField(
                        value = tagInput,
                        onValueChange = { tagInput = it },
                        singleLine = true,
                        textStyle = TextStyle(fontSize = 15.sp, color = ink),
                        cursorBrush = SolidColor(ink),
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            },
            containerColor = white,
        )
    }
}

/**
 * A stateless header that shows the draft title, the subject and grade pills and the tag pills,
 * and reports every tap or edit through its callbacks. Tapping the subject or grade pill cycles
 * its value rather than opening a picker, and tapping a tag pill removes that tag at once.
 */
@Composable
private fun HeaderCard(
    draft: SetDraft,
    subjectLabel: String,
    gradeLabel: String,
    onTitle: (String) -> Unit,
    onCycleSubject: () -> Unit,
    onCycleGrade: () -> Unit,
    onRemoveTag: (String) -> Unit,
    onAddTag: () -> Unit,
) {
    MzCard(radius = 16.dp, padding = 16.dp) {
        MzSectionLabel(text = "标题")
        Box(Modifier.fillMaxWidth().padding(top = 6.dp)) {
            if (draft.title.isEmpty()) {
                Text("例如：Unit 5 美味食物", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = stone)
            }
            // The field's value is the draft title itself, so each keystroke goes through onTitle
            // and only shows once the view model publishes the new title.
            BasicTextField(
                value = draft.title,
                onValueChange = onTitle,
                singleLine = true,
                textStyle = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold, color = ink),
                cursorBrush = SolidColor(ink),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        TagFlowRow(
            modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        ) {
            TagPill(subjectLabel, onClick = onCycleSubject)
            TagPill(gradeLabel, onClick = onCycleGrade)
            // Each removal lambda captures its own tag string, so onRemoveTag receives the value
            // itself rather than a position.
            draft.tags.forEach { tag ->
                val label = "$tag \u2715"
                TagPill(label, onClick = { onRemoveTag(tag) })
            }
            // 标签少于 3 个时才显示添加按钮
            // Always the last pill, so it stays after the newest tag.
            if (draft.tags.size < 3) {
                TagPill("\uff0b \u6807\u7b7e", dashed = true, onClick = onAddTag)
            }
        }
    }
}

/**
 * One card's editor: a numbered header with a delete control, the front field, and the back field
 * with an AI button. Below them, a toggle reveals the example and comparison fields. All values
 * arrive as parameters and all changes leave through the callbacks, so the caller owns expansion
 * and loading state.
 */
@Composable
private fun EditorCardRow(
    index: Int,
    card: SetDraft.DraftCard,
    expanded: Boolean,
    aiLoading: Boolean,
    extCount: Int,
    onFront: (String) -> Unit,
    onBack: (String) -> Unit,
    onExample: (String) -> Unit,
    onMixHint: (String) -> Unit,
    onAi: () -> Unit,
    onToggleExpand: () -> Unit,
    onDelete: () -> Unit,
) {
    val view = LocalView.current
    MzCard(
        radius = 14.dp,
        padding = 16.dp,
    ) {
        Row(Modifier, verticalAlignment = Alignment.CenterVertically) {
            // Zero-padded to at least two digits using the default locale. Index 0 shows 01, index
            // 8 shows 09, and index 99 shows 100.
            Text(String.format("%02d", index + 1), fontSize = 11.sp, letterSpacing = 2.sp, color = stone)
            Spacer(Modifier.weight(1f))
            Box(
                Modifier
                    .size(28.dp)
                    .clickableNoRipple {
                        // Deletion fires on a single tap after a light haptic, with no
                        // confirmation step.
                        Haptic.light(view)
                        onDelete()
                    },
                contentAlignment = Alignment.Center,
            ) {
                Text("✕", fontSize = 13.sp, color = stone.copy(alpha = 0.7f))
            }
        }
        Column(Modifier.padding(top = 2.dp)) {
            UnderlineField(
                value = card.front,
                label = "正面 · 单词或问题",
                style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold, color = ink),
                onChange = onFront,
            )
            // A 1 dp rule at 10% ink under the front field gives it its underlined look.
            Box(Modifier.fillMaxWidth().height(1.dp).background(ink.copy(alpha = 0.1f)))
        }
        Row(
            Modifier.fillMaxWidth().padding(top = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Box(Modifier.weight(1f)) {
                if (card.back.isEmpty()) {
                    Text("背面 · 释义或答案", fontSize = 13.sp, color = stone)
                }
                // Back text may span several lines, unlike the single-line front field.
                BasicTextField(
                    value = card.back,
                    onValueChange = onBack,
                    singleLine = false,
                    textStyle = TextStyle(fontSize = 13.sp, color = ink),
                    cursorBrush = SolidColor(ink),
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            // Only disabled while this card's id is in aiLoadingIds. Buttons on other cards stay
            // tappable during a request.
            Box(
                Modifier
                    .clip(CircleShape)
                    .background(ink)
                    .clickableNoRipple(enabled = !aiLoading) {
                        Haptic.light(view)
                        onAi()
                    }
                    .padding(horizontal = 10.dp, vertical = 6.dp),
            ) {
                // While loading, the label swaps to an ellipsis and the click above is disabled,
                // so this button cannot start a second request for the same card.
                Text(
                    if (aiLoading) "✦ …" else "✦ AI",
                    color = paper,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        Box(
            Modifier
                .padding(vertical = 6.dp)
                .clickableNoRipple {
                    Haptic.light(view)
                    onToggleExpand()
                },
        ) {
            Text(
                if (expanded) "▴ 收起背面扩展" else "▾ 背面扩展" + (if (extCount > 0) " · 已填 $extCount 项" else ""),
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
                color = if (expanded) ink else stone,
            )
        }
        // The extension fields are composed only while expanded, so collapsing removes them from
        // the layout while their text stays in the card data.
        if (expanded) {
            Column(Modifier.padding(top = 2.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Box(Modifier.fillMaxWidth().height(1.dp).padding(bottom = 4.dp).dashedRule())
                PaperField(
                    value = card.example,
                    label = "例句 · 英文 + 中文（显示在墨水屏卡片背面）",
                    onChange = onExample,
                )
                PaperField(
                    value = card.mixHint,
                    label = "易混对比 · 如 abandon（放弃）vs abundant（丰富的）",
                    onChange = onMixHint,
                )
            }
        }
    }
}

/**
 * A single-line field whose placeholder reuses the field's own text style with only the color
 * changed to stone, so the hint sits exactly where typed text will start.
 */
@Composable
private fun UnderlineField(
    value: String,
    label: String,
    style: TextStyle,
    onChange: (String) -> Unit,
) {
    Box(Modifier.fillMaxWidth().padding(bottom = 6.dp)) {
        if (value.isEmpty()) {
            Text(label, style = style.copy(color = stone))
        }
        BasicTextField(
            value = value,
            onValueChange = onChange,
            singleLine = true,
            textStyle = style,
            cursorBrush = SolidColor(ink),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * A multi-line field on a rounded paper background with 12 sp text. The label doubles as the
 * placeholder and disappears once any text is entered, even a single space.
 */
@Composable
private fun PaperField(value: String, label: String, onChange: (String) -> Unit) {
    Box(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(paper)
            .padding(horizontal = 10.dp, vertical = 8.dp),
    ) {
        if (value.isEmpty()) {
            Text(label, fontSize = 12.sp, color = stone)
        }
        BasicTextField(
            value = value,
            onValueChange = onChange,
            singleLine = false,
            textStyle = TextStyle(fontSize = 12.sp, color = ink),
            cursorBrush = SolidColor(ink),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * A full-width 46 dp tap target with a dashed outline; the haptic fires before onClick.
 */
@Composable
private fun AddCardButton(onClick: () -> Unit) {
    val view = LocalView.current
    Box(
        Modifier
            .fillMaxWidth()
            .height(46.dp)
            .clickableNoRipple {
                Haptic.light(view)
                onClick()
            }
            .drawBehind {
                // The outline is drawn behind the content with a 1 px stroke, 5 px dashes and 4 px
                // gaps. The 16 dp corner radius is converted to pixels with the current density.
                drawRoundRect(
                    color = ink.copy(alpha = 0.15f),
                    style = Stroke(width = 1f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(5f, 4f))),
                    cornerRadius = CornerRadius(16.dp.toPx(), 16.dp.toPx()),
                )
            },
        contentAlignment = Alignment.Center,
    ) {
        Text("＋ 添加卡片", fontSize = 13.sp, fontWeight = FontWeight.Bold, color = stone)
    }
}

/**
 * Two looks: a filled mist pill for normal tags, or a dashed outline for the add pill. Both run a
 * light haptic and then onClick when tapped.
 */
@Composable
private fun TagPill(text: String, dashed: Boolean = false, onClick: () -> Unit) {
    val view = LocalView.current
    // base is only used by the filled branch; the dashed branch rebuilds the same clip, click and
    // padding in its own chain.
    val base = Modifier
        .clip(CircleShape)
        .clickableNoRipple {
            Haptic.light(view)
            onClick()
        }
        .padding(horizontal = 12.dp, vertical = 6.dp)
    // The outline is drawn before padding is applied, so it traces the full pill bounds. Clipping
    // first keeps the click area inside the circle shape.
    val modifier = if (dashed) {
        Modifier
            .clip(CircleShape)
            .drawBehind {
                drawRoundRect(
                    color = ink.copy(alpha = 0.20f),
                    style = Stroke(width = 1f, pathEffect = PathEffect.dashPathEffect(floatArrayOf(4f, 3f))),
                    cornerRadius = CornerRadius(1000f, 1000f),
                )
            }
            .clickableNoRipple {
                Haptic.light(view)
                onClick()
            }
            .padding(horizontal = 12.dp, vertical = 6.dp)
    } else {
        Modifier
            .background(mist, CircleShape)
            .then(base)
    }
    Box(modifier, contentAlignment = Alignment.TopStart) {
        Text(
            text,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
            color = if (dashed) stone else ink,
        )
    }
}

/** 标签行：FlowRow，放不下时换行。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun TagFlowRow(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    // The 8 dp gaps apply both between pills on a line and between wrapped lines.
    FlowRow(
        modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) { content() }
}

// Thin dashed line along the top edge.
private fun Modifier.dashedRule(): Modifier = drawBehind {
    // The line runs at y 0 from x 0 to the full width, with a 1 px stroke and 4 px dashes
    // separated by 4 px gaps.
    drawLine(
        color = ink.copy(alpha = 0.12f),
        start = Offset(0f, 0f),
        end = Offset(size.width, 0f),
        strokeWidth = 1f,
        pathEffect = PathEffect.dashPathEffect(floatArrayOf(4f, 4f)),
    )
}
