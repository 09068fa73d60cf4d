/*
 * Shows a screen for importing a Bilibili video link and turning it into a draft. The screen's
 * layout follows `ImportCandidateViewModel.ui.phase`: Idle and Failed show the link input,
 * Uploading shows a progress block, and Result shows the candidate list. `submit` checks the
 * trimmed link against the two regexes before asking the view model to recognize it. On adoption,
 * the view model's draft is handed to `DraftViewModel` and then `onAdopted` runs.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.MagicVideoRequest
import ai.meltenix.parent.ui.components.MzButtonStyle
import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.components.MzCardStyle
import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.components.MzTopBar
import ai.meltenix.parent.ui.components.ToastCenter
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.theme.MzRadius
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.inkBorder
import ai.meltenix.parent.ui.theme.screen
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.vermilion
import ai.meltenix.parent.ui.theme.white
import ai.meltenix.parent.util.Haptic

import android.content.ClipboardManager
import android.content.Context

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

// 匹配 BV 号或 b23.tv 短链。
private val BV_REGEX = Regex("BV[1-9A-HJ-NP-Za-km-z]{10}")
/**
 * `\w+` needs at least one word character after the slash, so a bare "b23.tv/" does not match.
 */
private val B23_REGEX = Regex("b23\\.tv/\\w+")

/**
 * `containsMatchIn` is unanchored, so the link may sit inside a full URL or shared text. For
 * example, "…/video/BV1ab2cd3ef4?p=2" passes because BV plus ten allowed characters appears
 * somewhere in it.
 */
private fun isValidBiliLink(text: String): Boolean =
    BV_REGEX.containsMatchIn(text) || B23_REGEX.containsMatchIn(text)

/** B 站视频导入：粘贴链接 → AI 提取 → 识别界面；采纳后回填草稿并回调 onAdopted。 */
@Composable
fun VideoImportScreen(
    draftVm: DraftViewModel,
    onBack: () -> Unit,
    onAdopted: () -> Unit,
    vm: ImportCandidateViewModel = hiltViewModel(),
) {
    val ui by vm.ui.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val view = LocalView.current
    // `urlText` and `localError` are screen-local and survive recomposition but not leaving the
    // screen. `localError` holds only the validation message set by `submit`.
    var urlText by remember { mutableStateOf("") }
    var localError by remember { mutableStateOf("") }

    // The local validation message takes priority. The view model's `failureMessage` is shown only
    // in the Failed phase and only when it is non-empty. For example, with localError "" and phase
    // Failed with message "timeout", the result is "timeout".
    val errorText = localError.ifEmpty {
        if (ui.phase == ImportPhase.Failed && ui.failureMessage.isNotEmpty()) ui.failureMessage else ""
    }

    Column(modifier = Modifier.fillMaxSize().background(screen)) {
        MzTopBar("B 站视频导入", onBack = onBack) {
            // The action exists only in the Result phase. It calls `vm.reset()` to leave the
            // results and go back to a new input.
            if (ui.phase == ImportPhase.Result) {
                Text(
                    "换视频",
                    color = vermilion,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier
                        .clickableNoRipple { Haptic.light(view); vm.reset() }
                        .padding(horizontal = 8.dp),
                )
            }
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 24.dp),
        ) {
            item {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    when (ui.phase) {
                        // Failed reuses the input block, so the user can edit or resubmit the same
                        // link after an error.
                        ImportPhase.Idle, ImportPhase.Failed -> {
                            InputBlock(
                                value = urlText,
                                error = errorText,
                                onChange = { urlText = it; localError = ""; if (ui.phase == ImportPhase.Failed) vm.reset() },
                                onPaste = {
                                    val pasted = clipboardText(context)
                                    if (!pasted.isNullOrEmpty()) { urlText = pasted.trim(); localError = ""; if (ui.phase == ImportPhase.Failed) vm.reset() }
                                    else ToastCenter.show("剪贴板里没有内容")
                                },
                                onSubmit = { submit(vm, urlText) { localError = it } },
                            )
                        }
                        ImportPhase.Uploading -> ImportUploadingBlock("✦ 视频内容提取中…")
                        ImportPhase.Result -> ImportCandidateResultBlock(
                            ui = ui,
                            onToggle = { vm.toggle(it) },
                            onAdopt = {
                                val draft = vm.adoptDraft()
                                if (draft != null) { draftVm.setDraft(draft); onAdopted() }
                            },
                            icon = "🎬",
                            emptyDetail = "试试知识点更明确的视频",
                        )
                    }
                }
            }
        }
    }
}

/**
 * The link is trimmed first and then validated. An invalid link sets the message and returns
 * without touching the view model. A valid link clears the message and passes `recognize` a lambda
 * that calls `magicVideo` with the trimmed text. The lambda is only created here, not called.
 */
private fun submit(vm: ImportCandidateViewModel, urlText: String, setError: (String) -> Unit) {
    val trimmed = urlText.trim()
    if (!isValidBiliLink(trimmed)) {
        setError("请输入有效的 B 站视频链接（BV 号或 b23.tv 短链）")
        return
    }
    setError("")
    vm.recognize { vm.aiApi.magicVideo(MagicVideoRequest(trimmed)) }
}

@Composable
private fun InputBlock(
    value: String,
    error: String,
    onChange: (String) -> Unit,
    onPaste: () -> Unit,
    onSubmit: () -> Unit,
) {
    val view = LocalView.current
    Text(
        "粘贴 B 站视频链接，AI 从字幕提取知识点生成卡片。支持 BV 链接、b23.tv 短链与分 P：",
        fontSize = 12.sp, color = stone,
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
    )
    Spacer(Modifier.size(4.dp))
    Row(
        Modifier.fillMaxWidth().height(48.dp).clip(RoundedCornerShape(MzRadius.field))
            .background(white).border(1.dp, inkBorder, RoundedCornerShape(MzRadius.field)).padding(start = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 占位文字与输入框叠放在同一个 Box 中
        Box(Modifier.weight(1f)) {
            // The placeholder is drawn under the text field in the same Box and only while the
            // value is empty. It disappears on the first typed or pasted character.
            if (value.isEmpty()) Text("https://www.bilibili.com/video/BV…", fontSize = 13.sp, color = stone, maxLines = 1)
            BasicTextField(
                value = value,
                onValueChange = onChange,
                singleLine = true,
                textStyle = TextStyle(fontSize = 13.sp, color = ink),
                cursorBrush = SolidColor(ink),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Go),
                keyboardActions = KeyboardActions(onGo = { onSubmit() }),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // The paste target is a fixed 44 dp box at the end of the row. It gives haptic feedback
        // before reading the clipboard.
        Box(
            Modifier.size(44.dp).clickableNoRipple {
                Haptic.light(view)
                onPaste()
            },
            contentAlignment = Alignment.Center,
        ) { Text("📋", fontSize = 14.sp, color = ink) }
    }

    // The error line takes no space while `error` is empty.
    if (error.isNotEmpty()) Text(error, fontSize = 12.sp, color = vermilion, modifier = Modifier.fillMaxWidth())

    MzPrimaryButton(text = "开始提取", style = MzButtonStyle.Vermilion, onClick = onSubmit)
    MzCard(style = MzCardStyle.Mist, radius = 14.dp, padding = 16.dp) {
        Text("提取依赖视频字幕（CC / AI 字幕）；无字幕的短视频会转写音频，耗时约 1~2 分钟。",
            color = stone, fontSize = 11.sp)
    }
}

/** 读取系统剪贴板首条文本（或 null）。 */
private fun clipboardText(context: Context): String? {
    // If the system service is not a `ClipboardManager`, the safe cast returns null. No primary
    // clip or zero items also give null, and all of these lead to the "empty" toast in `onPaste`.
    val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager ?: return null
    val clip = cm.primaryClip ?: return null
    if (clip.itemCount == 0) return null
    // Only the first clip item is read. `coerceToText` turns non-text items such as URIs into
    // text, and null is passed through.
    return clip.getItemAt(0).coerceToText(context)?.toString()
}
