/*
 * Imports a PDF or Word file as flashcard candidates. The screen launches the system document
 * picker with FILE_TYPES, and recognizeFile reads the chosen file and hands an upload block to
 * ImportCandidateViewModel. The screen then redraws from that view model's phase: Idle and Failed
 * show the picker, Uploading a progress block, and Result the candidate list with toggling and
 * adoption. Adopting passes the draft to the shared DraftViewModel before onDraftReady, and 换文件
 * calls reset to start over.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.api.Uploads
import ai.meltenix.parent.ui.components.MzButtonStyle
import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.components.MzCardStyle
import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.components.MzTopBar
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.screen
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.vermilion
import ai.meltenix.parent.util.Haptic
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 系统文件选择器可选的类型：PDF 与 Word 文档。
private val FILE_TYPES = arrayOf(
    "application/pdf",
    "application/msword",
    "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
)

/** 文档导入：系统文件选择器选 PDF / Word → AI 提取 → 勾选候选；采纳后回填草稿并回调 onDraftReady。 */
@Composable
fun FileImportScreen(
    vm: DraftViewModel,
    onBack: () -> Unit,
    onDraftReady: () -> Unit,
    importVm: ImportCandidateViewModel = hiltViewModel(),
) {
    // Collected with the lifecycle, so phase changes redraw only while the screen is at least
    // started.
    val ui by importVm.ui.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val view = LocalView.current
    // Saved state, so the name of the picked file survives recreation; an empty string hides the
    // file card.
    var fileName by rememberSaveable { mutableStateOf("") }
    // A cancelled pick returns null and leaves the screen as it was.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) fileName = recognizeFile(context, uri, importVm)
    }

    Column(modifier = Modifier.fillMaxSize().background(screen)) {
        MzTopBar("文档导入", onBack = onBack) {
            // Changing the file is offered only once candidates are shown.
            if (ui.phase == ImportPhase.Result) {
                Text(
                    "换文件",
                    color = vermilion,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier
                        .clickableNoRipple { Haptic.light(view); importVm.reset() }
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
                        // Idle and Failed share the picker layout, so after a failure the pick
                        // button is ready for another file.
                        ImportPhase.Idle, ImportPhase.Failed -> {
                            Text(
                                "选择 PDF 或 Word 文档，AI 提取其中的知识点生成卡片：",
                                fontSize = 12.sp, color = stone,
                                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                            )
                            // fileName stays set after a failure, so the card names the file that
                            // failed.
                            if (fileName.isNotEmpty()) {
                                MzCard(style = MzCardStyle.Mist, radius = 14.dp, padding = 16.dp) {
                                    Text("📄 $fileName", color = ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                                }
                            }
                            // The message shows only in Failed; an empty message shows nothing.
                            if (ui.phase == ImportPhase.Failed && ui.failureMessage.isNotEmpty()) {
                                Text(ui.failureMessage, fontSize = 12.sp, color = vermilion, modifier = Modifier.fillMaxWidth())
                            }
                            // The MIME types go to OpenDocument, which limits the picker to them.
                            MzPrimaryButton(text = "选择文件", style = MzButtonStyle.Vermilion) { picker.launch(FILE_TYPES) }
                        }
                        ImportPhase.Uploading -> ImportUploadingBlock("✦ 文档内容提取中…")
                        // adoptDraft may return null, and then nothing happens; otherwise the
                        // draft is set on vm before onDraftReady, so the next screen finds it.
                        ImportPhase.Result -> ImportCandidateResultBlock(
                            ui = ui,
                            onToggle = { importVm.toggle(it) },
                            onAdopt = {
                                val draft = importVm.adoptDraft()
                                if (draft != null) { vm.setDraft(draft); onDraftReady() }
                            },
                            icon = "📄",
                            emptyDetail = "试试内容更清晰的文档",
                        )
                    }
                }
            }
        }
    }
}

/**
 * Reads the picked document through the ContentResolver and sends it to the AI: a PDF goes to
 * magic-pdf, any other type to magic-doc with its own MIME type. Returns the file's display name.
 */
internal fun recognizeFile(context: Context, uri: Uri, vm: ImportCandidateViewModel): String {
    val resolver = context.contentResolver
    // The name is the DISPLAY_NAME column of the first row, else the URI's last path segment, else
    // "import". A query returning null or an empty cursor falls through to the URI.
    val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { c -> if (c.moveToFirst()) c.getString(0) else null }
        ?: uri.lastPathSegment.orEmpty().ifEmpty { "import" }
    // An unknown type falls back to octet-stream, which is not the PDF type and so goes to
    // magic-doc.
    val mime = resolver.getType(uri) ?: "application/octet-stream"
    // The block runs inside recognize; only reading the bytes is moved to the IO dispatcher.
    vm.recognize {
        // A read failure surfaces as the Failed phase with this message.
        val bytes = withContext(Dispatchers.IO) { resolver.openInputStream(uri)?.use { it.readBytes() } }
            ?: throw IOException("文件读取失败，请重试")
        // Only the exact PDF type takes this branch; both Word types and the fallback type go to
        // magicDoc with the type passed along.
        if (mime == "application/pdf") vm.aiApi.magicPdf(Uploads.pdfPart(bytes, name))
        else vm.aiApi.magicDoc(Uploads.docPart(bytes, name, mime))
    }
    // The caller stores this in fileName for the file card.
    return name
}
