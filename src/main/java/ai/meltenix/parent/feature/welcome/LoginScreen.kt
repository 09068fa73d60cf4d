/*
 * Renders a two-step login screen: a brand header, then either a phone-number step or a
 * verification-code step, followed by policy links and an optional guest entry. All displayed
 * state comes from the view model's ui flow. Each user action is forwarded to a model method, and
 * onLoggedIn is handed into login and guestLogin so the model can report the result. Which step
 * shows depends only on state.step, so moving between the steps, such as returning through
 * backToPhone, is left to the model.
 */
package ai.meltenix.parent.feature.welcome

import ai.meltenix.parent.ui.components.MzButtonStyle
import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.components.MzScreen
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.components.mzField
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.vermilion
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * 登录页：品牌区 + 登录区（手机号 → 验证码两步）。
 */
@Composable
fun LoginScreen(
    onLoggedIn: (isNew: Boolean) -> Unit,
    onShowPolicy: (PolicyDocType) -> Unit,
    model: LoginViewModel = hiltViewModel(),
) {
    // Collection pauses when the lifecycle drops below STARTED, and every new ui value recomposes
    // the screen, which is how field text, button states and countdowns update.
    val ui by model.ui.collectAsStateWithLifecycle()
    // 进入页面时拉取一次登录配置
    LaunchedEffect(Unit) { model.loadConfig() }

    MzScreen {
        // imePadding comes before the horizontal padding so that the whole column shrinks by the
        // keyboard height, keeping the input and buttons above the keyboard.
        Column(
            Modifier
                .fillMaxSize()
                .imePadding()
                .navigationBarsPadding()
                .padding(horizontal = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(40.dp))
            Brand()
            Spacer(Modifier.height(24.dp))
            // This weighted spacer absorbs all leftover height, pinning LoginArea to the bottom
            // while Brand stays near the top. When the keyboard opens and the column shrinks, this
            // gap shrinks first.
            Spacer(Modifier.weight(1f))
            // login and guestLogin are wrapped in lambdas because they need the onLoggedIn
            // callback. The other actions take no extra argument and are passed as plain method
            // references.
            LoginArea(
                state = ui,
                onPhoneChange = model::onPhoneChange,
                onCodeChange = model::onCodeChange,
                onSendCode = model::sendCode,
                onLogin = { model.login(onLoggedIn) },
                onReenter = model::backToPhone,
                onGuest = { model.guestLogin(onLoggedIn) },
                onShowPolicy = onShowPolicy,
                modifier = Modifier.padding(bottom = 16.dp),
            )
        }
    }
}

// ───────── Brand ─────────

@Composable
private fun Brand() {
    // Purely static branding with fixed colours and sizes; it reads no state, so nothing here
    // changes with the login flow.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            Modifier.size(80.dp).clip(RoundedCornerShape(24.dp)).background(ink),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "墨",
                color = paper,
                fontSize = 38.sp,
                fontFamily = FontFamily.Serif,
            )
        }
        Text(
            text = "墨知",
            modifier = Modifier.padding(top = 20.dp),
            color = ink,
            fontSize = 26.sp,
            fontFamily = FontFamily.Serif,
            letterSpacing = 2.sp,
        )
        Text(
            text = "MOZHI",
            modifier = Modifier.padding(top = 4.dp),
            color = stone,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            letterSpacing = 6.sp,
        )
        Text(
            text = "陪伴孩子，每天 15 分钟\n如墨入纸，知识留痕",
            modifier = Modifier.padding(top = 24.dp),
            color = stone,
            fontSize = 15.sp,
            textAlign = TextAlign.Center,
            lineHeight = 20.sp,
        )
    }
}

// ───────── LoginArea ─────────

@Composable
private fun LoginArea(
    state: LoginUiState,
    onPhoneChange: (String) -> Unit,
    onCodeChange: (String) -> Unit,
    onSendCode: () -> Unit,
    onLogin: () -> Unit,
    onReenter: () -> Unit,
    onGuest: () -> Unit,
    onShowPolicy: (PolicyDocType) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
        // Any step other than LoginStep.Phone falls through to CodeStep, so a new step value would
        // show the code step unless this check is extended.
        if (state.step == LoginStep.Phone) PhoneStep(state, onPhoneChange, onSendCode)
        else CodeStep(state, onCodeChange, onSendCode, onLogin, onReenter)
        Agreement(onShowPolicy, Modifier.padding(top = 20.dp))
        // 游客模式入口（仅供审核）
        if (state.guestAvailable) {
            // The guest button takes loggingIn, the same flag that drives the code-step login
            // spinner, so it is blocked whenever either kind of login is in flight.
            GuestButton(loggingIn = state.loggingIn, onClick = onGuest, modifier = Modifier.padding(top = 4.dp))
        }
    }
}

@Composable
private fun PhoneStep(ui: LoginUiState, onPhoneChange: (String) -> Unit, onSendCode: () -> Unit) {
    // The requester is remembered per entry of PhoneStep into composition. Leaving for the code
    // step discards it, and coming back creates a new one.
    val focus = remember { FocusRequester() }
    // LaunchedEffect runs after the focusRequester modifier below is attached, so the request
    // succeeds. Because the key is Unit, it fires once each time this step appears, refocusing the
    // phone field after returning from the code step.
    LaunchedEffect(Unit) { focus.requestFocus() }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        FieldBox {
            // decorationBox only draws the bare text, with no placeholder or border; the field's
            // look comes entirely from FieldBox.
            BasicTextField(
                value = ui.phone,
                onValueChange = onPhoneChange,
                modifier = Modifier.fillMaxWidth().focusRequester(focus),
                textStyle = inputTextStyle(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                singleLine = true,
                cursorBrush = SolidColor(ink),
                decorationBox = { inner -> inner() },
            )
        }
        // The button needs both a valid phone and no active cooldown. For example, with
        // cooldownActive true and cooldown 42, it is disabled and reads "重新获取（42s）". While
        // sending, the button shows its loading state.
        MzPrimaryButton(
            text = if (ui.cooldownActive) "重新获取（${ui.cooldown}s）" else "获取验证码",
            style = MzButtonStyle.Ink,
            enabled = ui.phoneValid && !ui.cooldownActive,
            loading = ui.sending,
            onClick = onSendCode,
        )
    }
}

@Composable
private fun CodeStep(
    ui: LoginUiState,
    onCodeChange: (String) -> Unit,
    onSendCode: () -> Unit,
    onLogin: () -> Unit,
    onReenter: () -> Unit,
) {
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { focus.requestFocus() }
    Column(verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        Box(Modifier, contentAlignment = Alignment.TopStart) {
            FieldBox {
                BasicTextField(
                    value = ui.code,
                    onValueChange = onCodeChange,
                    modifier = Modifier.fillMaxWidth().focusRequester(focus),
                    textStyle = inputTextStyle(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    cursorBrush = SolidColor(ink),
                    decorationBox = { inner ->
                        // 输入框右侧放「重新发送」
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Weighting the text box to the remaining width keeps ResendButton at
                            // the right edge however long the typed code is.
                            Box(Modifier.weight(1f)) { inner() }
                            ResendButton(ui, onSendCode)
                        }
                    },
                )
            }
        }
        // Enablement depends only on codeValid; loggingIn only switches the button to its loading
        // look.
        MzPrimaryButton(
            text = "登录",
            style = MzButtonStyle.Ink,
            enabled = ui.codeValid,
            loading = ui.loggingIn,
            onClick = onLogin,
        )
        // The label echoes ui.phone so the user can check the number the code went to. Tapping
        // anywhere in the full-width row calls onReenter.
        Box(
            Modifier.fillMaxWidth().clickableNoRipple(onClick = onReenter).padding(vertical = 8.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "‹ 重新输入手机号（${ui.phone}）",
                color = stone,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

@Composable
private fun ResendButton(state: LoginUiState, onClick: () -> Unit) {
    // Unlike PhoneStep, this checks the raw cooldown value rather than cooldownActive. For
    // example, with sending false and cooldown 0 the button is enabled and vermilion; with
    // cooldown 5 it is greyed at 60% alpha.
    val disabled = state.sending || state.cooldown > 0
    Box(
        Modifier.clickableNoRipple(enabled = !disabled, onClick = onClick).padding(vertical = 8.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = when {
                // sending is checked first, so during a send the label reads "发送中…" even if a
                // countdown is also running.
                state.sending -> "发送中…"
                state.cooldown > 0 -> "重新发送（${state.cooldown}s）"
                else -> "重新发送"
            },
            color = if (disabled) stone.copy(alpha = 0.6f) else vermilion,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** 「游客登录（仅供审核）」— 默认是发验证码，游客是另一条免码入口。 */
@Composable
private fun GuestButton(loggingIn: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Padding comes after clickableNoRipple, so the extra 10dp above and below is part of the tap
    // area.
    Box(
        modifier.fillMaxWidth().clickableNoRipple(enabled = !loggingIn, onClick = onClick).padding(vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = if (loggingIn) "登录中…" else "游客登录（仅供审核）",
            color = stone,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** 「登录即同意 服务条款 与 儿童隐私政策」，两处链接各自打开对应文档。 */
@Composable
private fun Agreement(onShowPolicy: (PolicyDocType) -> Unit, modifier: Modifier = Modifier) {
    Row(modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
        Text(text = "登录即同意 ", color = stone, fontSize = 11.sp)
        // The vertical padding inside the clickable enlarges the touch target of the small 11sp
        // link without changing its text size.
        Box(
            Modifier.clickableNoRipple { onShowPolicy(PolicyDocType.Terms) }.padding(vertical = 8.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(text = "服务条款", color = vermilion, fontSize = 11.sp)
        }
        Text(text = " 与 ", color = stone, fontSize = 11.sp)
        Box(
            Modifier.clickableNoRipple { onShowPolicy(PolicyDocType.Privacy) }.padding(vertical = 8.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(text = "儿童隐私政策", color = vermilion, fontSize = 11.sp)
        }
    }
}

// ───────── 复用：单行输入框外壳 ─────────

/** 输入框外壳。 */
@Composable
private fun FieldBox(content: @Composable () -> Unit) {
    // mzField supplies the field's shared styling; CenterStart vertically centres the single-line
    // input on the left.
    Box(Modifier.fillMaxWidth().mzField(), contentAlignment = Alignment.CenterStart) {
        content()
    }
}

@Composable
private fun inputTextStyle() = LocalTextStyle.current.copy(
    color = ink,
    fontSize = 17.sp,
    fontWeight = FontWeight.SemiBold,
)
