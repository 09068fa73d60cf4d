package ai.meltenix.parent.feature.library

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

@Composable
private fun LazyItemScope.DetailHeroItem(vm: LibrarySetViewModel, ui: State<LibrarySetUiState>) {
    HeroCard(
        state = ui.value,
        onClick = remember(vm) { { vm.push() } },
    )
}
