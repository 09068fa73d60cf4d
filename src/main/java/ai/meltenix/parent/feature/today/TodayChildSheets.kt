/*
 * Two bottom sheets for the Today header. The switch sheet lists the children and only reports
 * taps back through onPick and onNew. The add sheet keeps every form choice in local remembered
 * state and hands the whole set to AddChildViewModel.submit when the final button is pressed. Both
 * sheets open fully expanded and scroll their content. Both share the same selection look:
 * selected items get an ink fill with paper text, and unselected items get a white fill with a
 * border. Each tap fires Haptic.light before its callback, and closing a sheet is left to the
 * caller's onDismiss.
 */
package ai.meltenix.parent.feature.today

import ai.meltenix.parent.data.model.Child
import ai.meltenix.parent.ui.components.MzButtonStyle
import ai.meltenix.parent.ui.components.MzCardStyle
import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.components.mzField
import ai.meltenix.parent.ui.components.MzGlyphAvatar
import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.theme.MzRadius
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.inkBorder
import ai.meltenix.parent.ui.theme.mist
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.white
import ai.meltenix.parent.util.Haptic
import ai.meltenix.parent.util.MzText
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.ui.graphics.Color

/**
 * 主页头部的两个子页：
 * - [TodayChildSwitchSheet] 孩子档案切换底部弹窗（全宽列表 + 新建孩子行）。
 * - [TodayAddChildSheet] 新建孩子档案表单（头像 3 选 · 昵称 · 年级/教材/重点 · 创建档案）。
 */

/** 切换孩子档案底部弹窗。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TodayChildSwitchSheet(
    children: List<Child>,
    currentId: String?,
    onDismiss: () -> Unit,
    onPick: (String) -> Unit,
    onNew: () -> Unit,
) {
    // skipPartiallyExpanded makes the sheet go straight to full height with no half-open stop,
    // which suits a list that may be long.
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = state,
        containerColor = white,
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, top = 8.dp, bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                "切换孩子档案",
                fontSize = 20.sp,
                fontFamily = FontFamily.Serif,
                color = ink,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(bottom = 6.dp),
            )
            // A row counts as selected only when its id equals currentId, so a null currentId
            // marks no row. With an empty list the sheet shows just the title and the new-child
            // row.
            children.forEach { child ->
                ChildRow(child, child.id == currentId, onPick)
            }
            NewChildRow(onNew)
        }
    }
}

@Composable
private fun ChildRow(child: Child, selected: Boolean, onPick: (String) -> Unit) {
    val view = LocalView.current
    val shape = RoundedCornerShape(16.dp)
    // The clip comes before background so the fill follows the 16dp corners. Only unselected rows
    // get the border, because the ink fill already outlines the selected one. The padding is
    // applied after clickableNoRipple, so the padded area is part of the tap target.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(if (selected) ink else white)
            .then(if (!selected) Modifier.border(1.dp, inkBorder, shape) else Modifier)
            .clickableNoRipple {
                Haptic.light(view)
                onPick(child.id)
            }
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        MzGlyphAvatar(glyph = sheetGlyph(child), size = 34.dp)
        Text(
            sheetChildLabel(child),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            color = if (selected) paper else ink,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        if (selected) {
            Text(
                "✓",
                color = paper,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

@Composable
private fun NewChildRow(onNew: () -> Unit) {
    val view = LocalView.current
    val shape = RoundedCornerShape(16.dp)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(white)
            .border(1.dp, inkBorder, shape)
            .clickableNoRipple {
                Haptic.light(view)
                onNew()
            }
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 34dp circle matches the avatar size in ChildRow, so the plus sign lines up with the
        // avatars above it.
        Box(
            modifier = Modifier.size(34.dp).clip(CircleShape).background(mist),
            contentAlignment = Alignment.Center,
        ) {
            Text("＋", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = ink)
        }
        Text("新建孩子档案", fontSize = 16.sp, fontWeight = FontWeight.Bold, color = ink)
    }
}

/**
 * A non-empty avatar string is used as it is. Otherwise the last character of the name is used, so
 * "小宇" gives "宇". A null or empty avatar together with an empty name falls back to the literal
 * default.
 */
private fun sheetGlyph(child: Child): String {
    val avatar = child.avatar
    return if (!avatar.isNullOrEmpty()) avatar else (child.name.lastOrNull()?.toString() ?: "宇")
}

/**
 * A null grade shows the bare name. Otherwise the name and MzText.gradeLabel(grade) are joined
 * with " · ", and the result is cut to one line with an ellipsis in ChildRow.
 */
private fun sheetChildLabel(child: Child): String {
    val grade = child.grade
    return if (grade != null) "${child.name} · ${MzText.gradeLabel(grade)}" else child.name
}

/** 新建孩子档案表单（头像 3 选 · 昵称 · 年级/教材/重点多选 · 创建档案）。 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TodayAddChildSheet(
    onDismiss: () -> Unit,
    onCreated: () -> Unit,
) {
    // The view model supplies the submitting flag and the submit call. The option lists and
    // avatars are read from AddChildViewModel's companion. The form values themselves live in
    // remember below, so they reset whenever this sheet leaves composition.
    val vm: AddChildViewModel = hiltViewModel()
    val ui by vm.ui.collectAsStateWithLifecycle()
    val view = LocalView.current
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    var avatarIdx by remember { mutableStateOf(0) }
    var nickname by remember { mutableStateOf("") }
    // Grade starts at index 2, the third entry of gradeLabels. Textbook and avatar start at index
    // 0, and focus starts with index 0 already chosen, so the button is enabled on first open.
    var gradeIdx by remember { mutableStateOf(2) }
    var textbookIdx by remember { mutableStateOf(0) }
    var focus by remember { mutableStateOf(setOf(0)) }

    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = state,
        containerColor = white,
        shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp),
    ) {
        Column(
            Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(start = 20.dp, end = 20.dp, top = 8.dp, bottom = 40.dp),
        ) {
            Text(
                "新建孩子档案",
                fontSize = 20.sp,
                fontFamily = FontFamily.Serif,
                color = ink,
                fontWeight = FontWeight.Bold,
            )

            FieldLabel("头像", top = 24.dp)
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // The avatar count is fixed at 3, and AvatarButton indexes
                // AddChildViewModel.avatars directly, so that list needs at least three entries.
                for (i in 0 until 3) {
                    val selected = avatarIdx == i
                    AvatarButton(i, selected) { avatarIdx = i }
                }
            }

            FieldLabel("昵称", top = 24.dp)
            NicknameField(nickname) { nickname = it }

            FieldLabel("年级", top = 24.dp)
            // This is single choice: isSelected compares against one index, and a tap replaces it,
            // so tapping the selected cell again keeps it selected.
            GridCells(AddChildViewModel.gradeLabels, columns = 3, isSelected = { it == gradeIdx }) { gradeIdx = it }

            FieldLabel("英语教材版本", top = 24.dp)
            GridCells(AddChildViewModel.textbookLabels, columns = 3, isSelected = { it == textbookIdx }) { textbookIdx = it }

            FieldLabel("重点内容 · 可多选", top = 24.dp)
            // This is multi choice over indices. For example, {0} becomes {0,1} after tapping 1,
            // and then {1} after tapping 0. The set can become empty, which disables the create
            // button.
            GridCells(AddChildViewModel.focusLabels, columns = 2, isSelected = { it in focus }) {
                focus = if (it in focus) focus - it else focus + it
            }

            MzCard(
                modifier = Modifier.padding(top = 20.dp),
                style = MzCardStyle.Mist,
                padding = 14.dp,
            ) {
                Text("创建后将据此推送推荐卡片集（每日 10 张），可随时在任务管理中调整。", color = stone, fontSize = 11.sp)
            }

            // Only a non-empty focus set gates the button. The avatar, nickname, grade and
            // textbook values are passed to submit as they stand. The spinner follows
            // ui.submitting, and the success lambda plays Haptic.success before onCreated.
            MzPrimaryButton(
                text = "创建档案",
                style = MzButtonStyle.Ink,
                enabled = focus.isNotEmpty(),
                loading = ui.submitting,
                onClick = {
                    vm.submit(avatarIdx, nickname, gradeIdx, textbookIdx, focus) {
                        Haptic.success(view)
                        onCreated()
                    }
                },
                modifier = Modifier.padding(top = 24.dp),
            )
        }
    }
}

/**
 * The top gap changes per field, while the fixed 8dp bottom gap keeps each label the same distance
 * from its control.
 */
@Composable
private fun FieldLabel(text: String, top: Dp) {
    Text(
        text,
        fontSize = 12.sp,
        letterSpacing = 1.5.sp,
        color = stone,
        modifier = Modifier.padding(top = top, bottom = 8.dp),
    )
}

@Composable
private fun AvatarButton(idx: Int, selected: Boolean, onClick: () -> Unit) {
    val view = LocalView.current
    val ringColor = if (selected) ink else Color.Transparent
    // An unselected avatar takes 5 + 56 + 5 = 66dp. A selected one adds the inner 5dp padding on
    // each side, giving 76dp, with the 2dp ring drawn inside that padding. Selecting an avatar
    // therefore widens the row.
    Box(
        modifier = Modifier
            .padding(5.dp)
            .then(
                if (selected)
                    Modifier.border(2.dp, ringColor, CircleShape).padding(5.dp)
                else Modifier
            )
            .clickableNoRipple {
                Haptic.light(view)
                onClick()
            },
    ) {
        MzGlyphAvatar(glyph = AddChildViewModel.avatars[idx], size = 56.dp)
    }
}

@Composable
private fun NicknameField(value: String, onValueChange: (String) -> Unit) {
    Box(
        modifier = Modifier.mzField(),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The placeholder is drawn in the decoration box before inner(), so the caret sits over
        // it, and it disappears as soon as value is non-empty. singleLine keeps Enter from adding
        // a newline to the nickname.
        BasicTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            textStyle = TextStyle(
                fontSize = 15.sp,
                color = ink,
            ),
            singleLine = true,
            decorationBox = { inner ->
                if (value.isEmpty()) {
                    Text("小宇", fontSize = 15.sp, color = stone)
                }
                inner()
            },
        )
    }
}

@Composable
private fun GridCells(
    list: List<String>,
    columns: Int,
    isSelected: (Int) -> Boolean,
    onToggle: (Int) -> Unit,
) {
    // 按列数分行排布，末行不足的格子用等宽空白补齐
    val rows = list.indices.toList().chunked(columns)
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        for (row in rows) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                for (i in row) {
                    // The callbacks receive each label's position in list, not the label text, so
                    // the callers' indices follow the order of the label lists.
                    SelectCell(
                        label = list[i],
                        selected = isSelected(i),
                        modifier = Modifier.weight(1f),
                        onClick = { onToggle(i) },
                    )
                }
                // For example, five labels in three columns chunk into [0,1,2] and [3,4]. That
                // gives missing = 1, so one weighted Spacer keeps the two last cells the same
                // width as the cells above them.
                val missing = columns - row.size
                for (k in 0 until missing) Spacer(Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun SelectCell(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val view = LocalView.current
    val shape = RoundedCornerShape(MzRadius.field)
    // The fixed 52dp height keeps every cell in a row the same height. Width comes from the
    // caller's weight modifier, which is applied first so the height, clip and fill follow it.
    Box(
        modifier = modifier
            .height(52.dp)
            .clip(shape)
            .background(if (selected) ink else white)
            .then(
                if (!selected) Modifier.border(1.dp, inkBorder, shape)
                else Modifier
            )
            .clickableNoRipple {
                Haptic.light(view)
                onClick()
            },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            color = if (selected) paper else ink,
        )
    }
}
