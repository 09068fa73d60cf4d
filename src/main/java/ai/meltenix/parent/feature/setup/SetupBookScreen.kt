/*
 * Renders the second setup step, where the parent picks one English textbook version and any
 * number of focus areas. Selection state is read from SetupUiState, and every tap is sent to
 * SetupViewModel. Textbook choice is a single index into TEXTBOOK_LABELS, while focus choices are
 * a set of indices into FOCUS_LABELS, laid out by FocusGrid. The bottom button hands onNext to
 * submitProfile rather than calling it directly.
 */
package ai.meltenix.parent.feature.setup

import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.theme.mist
import ai.meltenix.parent.ui.theme.screen
import ai.meltenix.parent.ui.theme.stone
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun SetupBookScreen(
    vm: SetupViewModel,
    ui: SetupUiState,
    onNext: () -> Unit,
) {
    Box(
        Modifier
            .fillMaxSize()
            .background(screen)
            .statusBarsPadding(),
    ) {
        // The 88dp bottom padding lets the last content scroll clear of the bottom bar, which the
        // outer Box draws on top of this Column.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .padding(bottom = 88.dp),
        ) {
            SetupStepHeader(
                step = "第 2 / 3 步",
                title = "学习内容",
                modifier = Modifier.padding(top = 8.dp),
            )
            SetupFieldLabel(
                text = "英语教材版本",
                modifier = Modifier.padding(top = 28.dp, bottom = 8.dp),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Only the cell whose index equals ui.textbookIndex shows as selected, so the
                // choice is exclusive. weight(1f) splits the row width evenly across however many
                // labels exist.
                SetupViewModel.TEXTBOOK_LABELS.forEachIndexed { index, label ->
                    SetupGridCell(
                        label = label,
                        selected = ui.textbookIndex == index,
                        modifier = Modifier.weight(1f),
                        onClick = { vm.selectTextbook(index) },
                    )
                }
            }
            SetupFieldLabel(
                text = "重点内容 · 可多选",
                modifier = Modifier.padding(top = 24.dp, bottom = 8.dp),
            )
            // Passing vm::toggleFocus gives FocusGrid a callback taking the focus index, so the
            // grid never touches the view model itself.
            FocusGrid(
                selected = ui.focusSelected,
                onToggle = vm::toggleFocus,
            )
            Text(
                text = "内容库将据此为你推荐官方卡片集，后续可随时调整。",
                modifier = Modifier
                    .padding(top = 20.dp)
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(mist)
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                fontSize = 11.sp,
                lineHeight = 18.sp,
                color = stone,
            )
        }
        // Aligning to BottomCenter overlays the bar on the scrolling content, and
        // navigationBarsPadding keeps it above the system navigation area.
        Box(
            Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding(),
        ) {
            SetupBottomBar {
                // The button stays disabled while the focus set is empty. While profileSubmitting
                // is true it shows its loading state.
                MzPrimaryButton(
                    text = "下一步",
                    enabled = ui.focusSelected.isNotEmpty(),
                    loading = ui.profileSubmitting,
                    onClick = { vm.submitProfile(onNext) },
                )
            }
        }
    }
}

// Two cells per row; an odd last row is filled with an empty box.
@Composable
private fun FocusGrid(
    selected: Set<Int>,
    onToggle: (Int) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Stepping the indices by 2 yields the start index of each row; for example, five labels
        // give row starts 0, 2 and 4.
        SetupViewModel.FOCUS_LABELS.indices.step(2).forEach { start ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                for (i in start until start + 2) {
                    // With five labels, the row starting at 4 checks i = 4, which gets a cell, and
                    // i = 5, which fails this test.
                    if (i < SetupViewModel.FOCUS_LABELS.size) {
                        SetupGridCell(
                            label = SetupViewModel.FOCUS_LABELS[i],
                            selected = selected.contains(i),
                            modifier = Modifier.weight(1f),
                            onClick = { onToggle(i) },
                        )
                    } else {
                        // The weighted empty box takes the missing cell's share, so a lone last
                        // cell stays half width instead of stretching across the row.
                        Box(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}
