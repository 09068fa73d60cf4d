package ai.meltenix.parent.feature.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

@Composable
private fun LazyItemScope.DetailScheduleItem(ui: State<LibrarySetUiState>, showScheduleSheet: MutableState<Boolean>) {
    ScheduleRow(
        schedule = ui.value.schedule,
        onClick = remember { { showScheduleSheet.value = true } },
    )
}
