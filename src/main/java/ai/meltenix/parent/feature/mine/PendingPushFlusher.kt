/*
 * Wraps LockViewModel as a DisposableEffectResult, so returning it from a DisposableEffect block
 * flushes unsent edits on disposal.
 */
package ai.meltenix.parent.feature.mine

import androidx.compose.runtime.DisposableEffectResult

/**
 * DisposableEffect 释放时调用 flushPendingPush，把尚未推送的修改推送出去。
 */
class PendingPushFlusher(
    private val vm: LockViewModel,
) : DisposableEffectResult {
    override fun dispose() { vm.flushPendingPush() }
}
