/*
 * Runs a two-step phone login screen with an optional guest login, keeping all screen state in one
 * immutable LoginUiState published as a read-only StateFlow. The input handlers clean the phone
 * and code text. sendCode moves the screen to the code step and starts a resend countdown. login
 * and guestLogin save the returned token and pass the is-new flag to the caller's callback. Before
 * each request a busy flag (sending or loggingIn) is set, and both outcomes clear it, so repeated
 * taps return early instead of sending duplicate requests.
 */
package ai.meltenix.parent.feature.welcome

import ai.meltenix.parent.data.TokenStore
import ai.meltenix.parent.data.api.ApiError
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.data.model.LoginRequest
import ai.meltenix.parent.data.model.SendCodeRequest
import ai.meltenix.parent.ui.components.ToastCenter
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.TimeZone
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class LoginViewModel @Inject constructor(
    private val api: MozhiApi,
    private val tokenStore: TokenStore,
) : ViewModel() {

    private val _ui = MutableStateFlow(LoginUiState())
    val ui: StateFlow<LoginUiState> = _ui.asStateFlow()

    private var cooldownJob: Job? = null

    fun onPhoneChange(value: String) {
        // Non-digits are dropped before truncating, so a pasted "138-0013-8000" becomes
        // "13800138000" instead of losing its last digits to the dashes.
        _ui.update { it.copy(phone = value.filter { ch -> ch.isDigit() }.take(11)) }
    }

    fun onCodeChange(value: String) {
        _ui.update { it.copy(code = value.filter { ch -> ch.isDigit() }.take(6)) }
    }

    fun backToPhone() {
        // Only the code is cleared; the phone is kept, and any cooldown job already running keeps
        // ticking.
        _ui.update { it.copy(step = LoginStep.Phone, code = "") }
    }

    /** 拉取配置中的 guestLogin 开关，决定登录页是否显示游客入口；失败时保持原状。 */
    fun loadConfig() {
        viewModelScope.launch {
            runCatching { api.getConfig() }.onSuccess { res ->
                _ui.update { it.copy(guestAvailable = res.guestLogin) }
            }
        }
    }

    /** 游客登录：换取游客 token，保存后交回 onSuccess；失败弹 Toast，留在原页可重试。 */
    fun guestLogin(onSuccess: (isNew: Boolean) -> Unit) {
        // Guest login and phone login share the loggingIn flag, so while either request is in
        // flight both entry points return early.
        if (_ui.value.loggingIn) return
        _ui.update { it.copy(loggingIn = true) }
        viewModelScope.launch {
            runCatching { api.guestLogin() }
                .onSuccess { res ->
                    _ui.update { it.copy(loggingIn = false) }
                    // The token is saved before onSuccess runs, so anything the callback starts
                    // comes after the save call returns.
                    tokenStore.save(res.token)
                    onSuccess(res.isNew)
                }
                .onFailure { error ->
                    if (error is kotlinx.coroutines.CancellationException) throw error
                    _ui.update { it.copy(loggingIn = false) }
                    ToastCenter.show("游客登录失败，请稍后重试")
                }
        }
    }

    fun sendCode() {
        val state = _ui.value
        // Returns without a request unless the phone is valid, no send is in flight and no
        // countdown is active.
        if (!state.phoneValid || state.sending || state.cooldownActive) return
        _ui.update { it.copy(sending = true) }
        viewModelScope.launch {
            runCatching { api.sendCode(SendCodeRequest(phone = state.phone)) }
                .onSuccess {
                    _ui.update {
                        it.copy(
                            sending = false,
                            step = LoginStep.Code,
                            sentPhone = it.phone,
                        )
                    }
                    startCooldown()
                }
                .onFailure { error ->
                    if (error is kotlinx.coroutines.CancellationException) throw error
                    _ui.update { it.copy(sending = false) }
                    // Only the two listed ApiError codes show the server's own message; any other
                    // ApiError and any non-API exception get the generic text.
                    val msg = when (error) {
                        is ApiError -> when (error.code) {
                            // 限流或短信通道不可用时直接展示服务端文案
                            "SMS_UNAVAILABLE", "RATE_LIMITED" -> error.message
                            else -> "验证码发送失败，请稍后重试"
                        }
                        else -> "验证码发送失败，请稍后重试"
                    }
                    ToastCenter.show(msg)
                }
        }
    }

    fun login(onSuccess: (isNew: Boolean) -> Unit) {
        val state = _ui.value
        if (!state.codeValid || state.loggingIn) return
        _ui.update { it.copy(loggingIn = true) }
        viewModelScope.launch {
            // The device's default time zone ID, such as "Asia/Shanghai", is sent with the phone
            // and code taken from the snapshot read at the call.
            val request = LoginRequest(
                phone = state.phone,
                code = state.code,
                timezone = TimeZone.getDefault().id,
            )
            runCatching { api.login(request) }
                .onSuccess { res ->
                    _ui.update { it.copy(loggingIn = false) }
                    tokenStore.save(res.token)
                    onSuccess(res.isNew)
                }
                .onFailure { error ->
                    if (error is kotlinx.coroutines.CancellationException) throw error
                    _ui.update { it.copy(loggingIn = false) }
                    ToastCenter.show("登录失败，请检查验证码")
                }
        }
    }

    private fun startCooldown() {
        // Cancelling the earlier ticker first makes a resend restart the count at 60, instead of
        // leaving two loops that would each subtract one per second.
        cooldownJob?.cancel()
        _ui.update { it.copy(cooldown = 60) }
        cooldownJob = viewModelScope.launch {
            // Starting from 60 with one-second delays, the loop runs about 60 times, ending once
            // the shared value reaches 0; the floor at 0 keeps it from going negative.
            while (_ui.value.cooldown > 0) {
                delay(1000)
                _ui.update { it.copy(cooldown = (it.cooldown - 1).coerceAtLeast(0)) }
            }
        }
    }
}
