/*
 * Renders one lazy-list item of the import flow by switching on the phase in uiState. The picked
 * list and both mutable flags are shared with the blocks, whose callbacks write into them
 * directly. Recognition starts through startRecognize with the same picked list, vm and loading
 * flag, both from Idle and from a Failed retry.
 */
package ai.meltenix.parent.feature.library

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

internal class MagicNotesItemContent(
    private val picked: SnapshotStateList<PickedImage>,
    private val vm: ImportCandidateViewModel,
    private val draftVm: DraftViewModel,
    private val onAdopted: () -> Unit,
    private val uiState: State<ImportCandidateUiState>,
    private val isLoadingPhotos: MutableState<Boolean>,
    private val showSourceSheet: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Reading uiState.value during composition ties this item to that state, so a phase
            // change swaps the block that is shown.
            when (uiState.value.phase) {
                // Only the Boolean value of the loading flag is passed down, so this block cannot
                // clear the flag itself.
                ImportPhase.Idle -> IdleBlock(
                    picked = picked,
                    isLoadingPhotos = isLoadingPhotos.value,
                    onOpenSourceSheet = { showSourceSheet.value = true },
                    onRemovePick = { id -> picked.removeAll { it.id == id } },
                    onStartRecognize = { startRecognize(picked, vm, isLoadingPhotos) },
                )

                ImportPhase.Uploading -> ImportUploadingBlock(
                    text = "✦ 妙笔识别中…（${picked.size} 张）",
                )

                // Retry shows only while picks remain, so an empty list leaves restarting as the
                // only way forward.
                ImportPhase.Failed -> FailedBlock(
                    msg = uiState.value.failureMessage,
                    showRetry = picked.isNotEmpty(),
                    retryText = "重试识别（${picked.size} 张）",
                    restartActionText = "重新选择图片",
                    onRetry = { startRecognize(picked, vm, isLoadingPhotos) },
                    onRestart = {
                        vm.reset()
                        picked.clear()
                        // 清空已选图片后重新弹出来源选择抽屉
                        showSourceSheet.value = true
                    },
                )

                ImportPhase.Result -> ImportCandidateResultBlock(
                    ui = uiState.value,
                    onToggle = { id -> vm.toggle(id) },
                    onAdopt = onAdopt@{
                        // 采纳候选生成草稿，写入草稿箱后回调；无草稿时不做任何事
                        val draft = vm.adoptDraft() ?: return@onAdopt
                        // The draft is handed to draftVm before onAdopted fires, so any work the
                        // callback triggers comes after the store.
                        draftVm.setDraft(draft)
                        onAdopted()
                    },
                )
            }
        }
    }
}
