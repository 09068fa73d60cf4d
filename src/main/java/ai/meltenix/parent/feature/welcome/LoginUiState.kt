/*
 * Immutable state for the login form. The validity and cooldown flags are worked out from the
 * stored fields on every read, so they are never stale.
 */
package ai.meltenix.parent.feature.welcome

/**
 * 登录页界面状态。纯状态，不含副作用。
 */
data class LoginUiState(
    val step: LoginStep = LoginStep.Phone,
    val phone: String = "",
    val code: String = "",
    val sending: Boolean = false,
    val loggingIn: Boolean = false,
    val guestAvailable: Boolean = false,
    /** 验证码重发倒计时；0 = 可发送。 */
    val cooldown: Int = 0,
    /** 最近一次发送验证码时登记的手机号 —— 锁定重发只在同一个号上生效。 */
    val sentPhone: String? = null
) {
    /** 手机号规则：11 位 */
    val phoneValid: Boolean get() = phone.length == 11

    /** 验证码规则：至少 4 位 */
    val codeValid: Boolean get() = code.length >= 4

    /**
     * Editing the phone to a different number lifts the lock even while cooldown is still
     * positive. With sentPhone null, it is never active.
     */
    val cooldownActive: Boolean get() = cooldown > 0 && phone == sentPhone
}
