/*
 * Turns photos of notes into flashcard candidates. A bottom sheet offers the camera or the photo
 * picker, images are loaded into picked, and startRecognize sends their JPEG bytes through
 * ImportCandidateViewModel. isLoadingPhotos is shared by both launch paths and startRecognize; it
 * is set before each load is launched, and startRecognize refuses to send while it is set. The
 * camera path asks for the CAMERA permission first when needed and writes to a cache file through
 * FileProvider. The list body is drawn by MagicNotesItemContent inside a single LazyColumn item.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.api.Uploads
import ai.meltenix.parent.ui.components.MzButtonStyle
import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.components.MzEmptyState
import ai.meltenix.parent.ui.components.MzListRow
import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.components.MzTopBar
import ai.meltenix.parent.ui.components.ToastCenter
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.mist
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.screen
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.white
import ai.meltenix.parent.util.Haptic
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PhotoCamera
import androidx.compose.material.icons.outlined.PhotoLibrary
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * AI 妙笔：拍照或从相册选图 → 上传识别 → 勾选候选；采纳后回填草稿并回调 onDraftReady。
 * The camera writes to a cache file handed to [CameraCaptureTask]; picked URIs go to
 * [loadPickedPhotos]. Both append to [picked] through [appendImages].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MagicNotesScreen(
    vm: DraftViewModel,
    onBack: () -> Unit,
    onDraftReady: () -> Unit,
    importVm: ImportCandidateViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val uiState = importVm.ui.collectAsStateWithLifecycle()
    // Kept with plain remember, so unlike shotPath the picked images are lost if the activity is
    // recreated.
    val picked = remember { mutableStateListOf<PickedImage>() }
    // Set here before each load is launched; IdleBlock and startRecognize both read it.
    val isLoadingPhotos = remember { mutableStateOf(false) }
    // Closed on dismiss and whenever either row is chosen.
    val showSourceSheet = remember { mutableStateOf(false) }
    // Saved, so the shot's path survives the activity being recreated while the camera app is open.
    var shotPath by rememberSaveable { mutableStateOf<String?>(null) }

    // TakePicture reports only success; a cancelled or failed shot leaves picked and the flag as
    // they were.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val file = shotPath?.let(::File)
        if (ok && file != null) {
            // Set before launching, so everything reading the flag sees the load at once rather
            // than after the task starts.
            isLoadingPhotos.value = true
            scope.launch(block = CameraCaptureTask(file, isLoadingPhotos, picked))
        }
    }
    fun openCamera() {
        // The timestamp gives each shot its own file under cacheDir/camera, so an earlier shot is
        // not overwritten.
        val file = File(context.cacheDir, "camera/shot-${System.currentTimeMillis()}.jpg")
        file.parentFile?.mkdirs()
        // Stored before the launch, since the result callback finds the file only through
        // shotPath.
        shotPath = file.path
        // getUriForFile throws IllegalArgumentException unless a provider with this authority
        // lists a path covering the file.
        camera.launch(FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file))
    }
    // The manifest declares CAMERA, so the capture intent needs the permission granted first.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) openCamera() else ToastCenter.show("需要相机权限才能拍照")
    }
    // A dismissed picker returns an empty list, which is ignored.
    val gallery = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia()) { uris ->
        if (uris.isNotEmpty()) {
            isLoadingPhotos.value = true
            // Runs in the composition's scope, so it is cancelled if the screen leaves
            // composition.
            scope.launch { loadPickedPhotos(uris, context, isLoadingPhotos, picked) }
        }
    }

    Column(Modifier.fillMaxSize().background(screen)) {
        MzTopBar(title = "AI 妙笔", onBack = onBack)
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 20.dp, end = 20.dp, bottom = 24.dp),
        ) {
            // Invoked from an ordinary lambda: handed to item() as is, the class fails at run time
            // (AbstractMethodError), as its compiled form lacks the generic invoke LazyColumn calls.
            item { MagicNotesItemContent(picked, importVm, vm, onDraftReady, uiState, isLoadingPhotos, showSourceSheet)(this) }
        }
    }

    if (showSourceSheet.value) {
        // skipPartiallyExpanded opens the sheet fully at once, with no half-open stop.
        val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
        ModalBottomSheet(
            onDismissRequest = { showSourceSheet.value = false },
            sheetState = sheetState,
            containerColor = white,
        ) {
            Column(Modifier.navigationBarsPadding().padding(bottom = 12.dp)) {
                MzListRow(icon = Icons.Outlined.PhotoCamera, title = "拍照") {
                    // The sheet is closed first in both rows, so it is gone when the camera or
                    // picker returns.
                    showSourceSheet.value = false
                    // With the permission already held, the camera opens directly; otherwise the
                    // request callback opens it once granted.
                    val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED
                    if (granted) openCamera() else permission.launch(Manifest.permission.CAMERA)
                }
                MzListRow(icon = Icons.Outlined.PhotoLibrary, title = "从相册选择") {
                    showSourceSheet.value = false
                    // ImageOnly limits the picker to images; videos are not offered.
                    gallery.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                }
            }
        }
    }
}

/** 待识别的图片：缩略图（可单张移除）、添加入口与「开始识别」。 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun IdleBlock(
    picked: List<PickedImage>,
    isLoadingPhotos: Boolean,
    onOpenSourceSheet: () -> Unit,
    onRemovePick: (String) -> Unit,
    onStartRecognize: () -> Unit,
) {
    val view = LocalView.current
    Text(
        "拍下课本、笔记或作业（可多张），AI 提取知识点生成卡片：",
        fontSize = 12.sp, color = stone,
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
    )
    FlowRow(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // An image whose thumbnail is null shows as a plain mist tile, still with its remove
        // button.
        picked.forEach { img ->
            Box(Modifier.size(96.dp).clip(RoundedCornerShape(12.dp)).background(mist)) {
                img.thumbnail?.let {
                    Image(it.asImageBitmap(), contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
                }
                Box(
                    Modifier.align(Alignment.TopEnd).padding(4.dp).size(22.dp).clip(CircleShape)
                        .background(ink.copy(alpha = 0.6f))
                        .clickableNoRipple { Haptic.light(view); onRemovePick(img.id) },
                    contentAlignment = Alignment.Center,
                ) { Text("✕", color = paper, fontSize = 11.sp) }
            }
        }
        // The add tile is disabled and reads 读取中… while photos load, so a second load cannot start
        // from it.
        Box(
            Modifier.size(96.dp).clip(RoundedCornerShape(12.dp)).background(mist)
                .clickableNoRipple(enabled = !isLoadingPhotos) { Haptic.light(view); onOpenSourceSheet() },
            contentAlignment = Alignment.Center,
        ) {
            Text(if (isLoadingPhotos) "读取中…" else "＋", color = stone, fontSize = if (isLoadingPhotos) 12.sp else 28.sp)
        }
    }
    // Enabled only with images and no load running, the same two conditions startRecognize checks
    // again.
    MzPrimaryButton(
        text = "开始识别（${picked.size} 张）",
        style = MzButtonStyle.Vermilion,
        enabled = picked.isNotEmpty() && !isLoadingPhotos,
        onClick = onStartRecognize,
    )
}

/** 识别失败：提示信息、可选的重试与重新选图。 */
@Composable
internal fun FailedBlock(
    msg: String,
    showRetry: Boolean,
    retryText: String,
    restartActionText: String,
    onRetry: () -> Unit,
    onRestart: () -> Unit,
) {
    MzCard(padding = 0.dp, radius = 16.dp) {
        MzEmptyState(title = msg, glyph = "✦")
    }
    // Retry appears only when showRetry is set; the restart button always does.
    if (showRetry) MzPrimaryButton(text = retryText, style = MzButtonStyle.Vermilion, onClick = onRetry)
    MzPrimaryButton(text = restartActionText, style = MzButtonStyle.Outline, onClick = onRestart)
}

/** 把已选图片交给「妙笔识别」；图片仍在读取或尚未选图时不发请求。 */
internal fun startRecognize(
    picked: SnapshotStateList<PickedImage>,
    vm: ImportCandidateViewModel,
    isLoadingPhotos: MutableState<Boolean>,
) {
    // Returns quietly while photos load or none are picked, so no request is sent without images.
    if (isLoadingPhotos.value || picked.isEmpty()) return
    // The bytes are taken now, so removing a thumbnail during the upload does not change the request.
    val images = picked.map { it.jpeg }
    // One magicNotes call is made for all picked images together.
    vm.recognize { vm.aiApi.magicNotes(Uploads.imageParts(images)) }
}

/** 把新读到的图片追加在已选图片之后。 */
internal fun appendImages(picked: SnapshotStateList<PickedImage>, images: List<PickedImage>) {
    // New images go after existing ones in their given order, and the change to the snapshot list
    // redraws whatever reads it.
    picked.addAll(images)
}

/** 读取一张相册图片（经 [PhotoLoader] 压缩）；读取失败时抛出。 */
internal suspend fun Context.loadPickedImage(uri: Uri): PickedImage =
    coroutineScope(PhotoLoader(listOf(uri), this, Ref.IntRef())).firstOrNull()
        ?: throw IOException("图片读取失败")
