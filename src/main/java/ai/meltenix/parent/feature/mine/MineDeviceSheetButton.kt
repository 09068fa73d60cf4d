package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.data.model.Device
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Confirm action of the unbind dialog: closes the prompt, marks busy, then unbinds current.
 */
internal class MineDeviceSheetButton internal constructor(
    val onUnbind: (Device, (Boolean) -> Unit) -> Unit,
    val current: Device,
    val onDismiss: () -> Unit,
    val confirmUnbind: MutableState<Boolean>,
    val unbinding: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        TextButton(
            onClick = {
                confirmUnbind.value = false
                unbinding.value = true
                onUnbind(current) { ok ->
                    unbinding.value = false
                    // Busy is cleared on both outcomes, but the sheet closes only on success, so a
                    // failed unbind leaves it open for retry.
                    if (ok) {
                        onDismiss()
                    }
                }
            },
            content = `ComposableSingletons$MineScreenKt`.INSTANCE.`getLambda_9$app_officialRelease`(),
        )
    }
}
