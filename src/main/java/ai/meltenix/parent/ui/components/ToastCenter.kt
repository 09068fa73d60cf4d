/*
 * Holds one process-wide message and a counter as state flows. show sets the text and bumps the
 * counter, while clear only nulls the text and leaves the counter unchanged.
 */
package ai.meltenix.parent.ui.components

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** 全局短提示中心 */
object ToastCenter {
    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    // 每次 show 都递增，使相同文案也能被识别为一次新的提示
    private val _token = MutableStateFlow(0L)
    val token: StateFlow<Long> = _token.asStateFlow()

    fun show(msg: String) {
        _message.value = msg
        _token.value = _token.value + 1
    }

    fun clear() { _message.value = null }
}
