/*
 * Carries a one-shot session-expired signal from the network layer to whoever is collecting at
 * that moment. Later subscribers never see past signals.
 */
package ai.meltenix.parent.data.api

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * 全局鉴权失效事件总线。
 *
 * [ErrorInterceptor] 在任一请求收到 401 / 用户不存在错误时 [notifyExpired]。
 * 事件为**一次性信号**（非状态），实现上复用 [MutableSharedFlow]。
 */
object AuthEvents {
    private val _sessionExpired = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val sessionExpired: SharedFlow<Unit> = _sessionExpired

    fun notifyExpired() {
        // tryEmit never suspends. With one buffer slot and DROP_OLDEST it never fails. If no one
        // is collecting, the signal is simply lost.
        _sessionExpired.tryEmit(Unit)
    }
}
