/*
 * Shows a full-screen QR scanner that turns camera results or a typed device code into navigation
 * callbacks, with manual entry as a fallback. ScanScreen reads a single UI state from
 * ScanViewModel and forwards user actions back to it. CameraPreview binds CameraX and feeds frames
 * to a QrAnalyzer, and ScannerFrame draws the framing box. Resolved values reach the caller
 * through onResolved or onWifi, and each is then consumed on the ViewModel. The screen starts by
 * checking camera permission, and only when permission is granted and the camera has not failed
 * does it compose the preview and the torch button.
 */
package ai.meltenix.parent.feature.scan

import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.vermilion
import ai.meltenix.parent.util.Haptic
import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.util.concurrent.Executors

/** 扫码界面。主入口始终可手动输入设备码。
 *  - 解析到设备码 → onResolved
 *  - 解析到 Wi-Fi 配网二维码 → onWifi
 *  - 未授权或相机不可用 → 提示手动输入设备码 */
@Composable
fun ScanScreen(
    onResolved: (deviceCode: String) -> Unit,
    onWifi: (ssid: String) -> Unit,
    onClose: () -> Unit,
    vm: ScanViewModel = hiltViewModel(),
) {
    // All screen decisions below come from this one state object: permission, camera failure,
    // torch, scanning flag, checking, the resolved values and the offline guide flag.
    val state by vm.ui.collectAsStateWithLifecycle()
    val context = LocalContext.current
    val view = LocalView.current

    // The dialog's visibility is kept in composition rather than in the ViewModel, so it is lost
    // if this screen leaves composition.
    var manualShown by remember { mutableStateOf(false) }

    // 请求相机权限
    val permissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            vm.setPermission(granted)
        }
    // Runs once on first composition. If permission is already granted, the ViewModel is told
    // directly. Otherwise the system prompt is launched, and its result reaches setPermission
    // through the launcher callback.
    LaunchedEffect(Unit) {
        val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        if (granted) vm.setPermission(true) else permissionLauncher.launch(Manifest.permission.CAMERA)
    }

    // 解析到设备码后跳转
    LaunchedEffect(state.resolvedCode) {
        // The effect restarts only when the key changes. Consuming after navigation lets the
        // ViewModel reset the value, so a later identical code still counts as a change.
        state.resolvedCode?.let {
            // The haptic fires before navigation, so the feedback is not tied to this screen still
            // being visible.
            Haptic.success(view)
            onResolved(it)
            vm.consumeResolvedCode()
        }
    }
    // The Wi-Fi result follows the same consume-after-callback order as the device code, but
    // without haptic feedback.
    LaunchedEffect(state.resolvedWifiSsid) {
        state.resolvedWifiSsid?.let {
            onWifi(it)
            vm.consumeResolvedWifiSsid()
        }
    }

    // Children are drawn in declaration order, so the spinner and the dialogs declared last sit
    // above the preview, frame and bars.
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        // 相机预览（权限通过且相机可用时）
        if (state.permission == CameraPermission.Granted && !state.cameraUnavailable) {
            // When onUnavailable sets cameraUnavailable, this branch leaves composition.
            // CameraPreview is then disposed, which shuts down its analysis executor.
            CameraPreview(
                torchOn = state.torchOn,
                scanningActive = state.scanningActive,
                onScanned = { vm.handleScanned(it) },
                onUnavailable = { vm.markCameraUnavailable() },
            )
        }

        // The frame is drawn even without a camera, so the layout stays the same on the
        // manual-only path.
        ScannerFrame(checking = state.checking)

        // 顶部栏：关闭 + 闪光灯
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .safeDrawingPadding()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "✕",
                fontSize = 22.sp,
                color = Color.White,
                modifier = Modifier
                    .clip(RoundedCornerShape(50))
                    .background(Color.White.copy(alpha = 0.15f))
                    .size(40.dp)
                    .padding(7.dp)
                    .clickableNoRipple {
                        // Ongoing work is cancelled before the caller closes the screen, so a late
                        // result cannot trigger navigation afterwards.
                        vm.cancelOngoing()
                        onClose()
                    },
            )
            // This uses the same condition as the preview, so the torch button is shown only when
            // a camera can be bound.
            if (state.permission == CameraPermission.Granted && !state.cameraUnavailable) {
                Text(
                    text = if (state.torchOn) "💡" else "🔦",
                    fontSize = 20.sp,
                    modifier = Modifier
                        .clip(RoundedCornerShape(50))
                        .background(Color.White.copy(alpha = 0.15f))
                        .size(40.dp)
                        .padding(8.dp)
                        .clickableNoRipple { vm.toggleTorch() },
                )
            }
        }

        // 底部：提示文案 + 手动输入入口
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .safeDrawingPadding()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Denied is checked first, so a denied user sees the permission message even if the
            // camera is also flagged. Any other permission state shows the aiming hint.
            val hint = when {
                state.permission == CameraPermission.Denied -> "未授予相机权限，请手动输入设备码"
                state.cameraUnavailable -> "相机不可用，请手动输入设备码"
                else -> "将设备屏幕上的二维码放入框内"
            }
            Text(hint, color = Color.White, fontSize = 15.sp, fontFamily = FontFamily.SansSerif)
            // Manual entry is offered in every state.
            Text(
                text = "手动输入设备码",
                color = paper,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.clickableNoRipple { manualShown = true },
            )
        }

        // The spinner overlays everything while checking, and ScannerFrame hides its scan line at
        // the same time.
        if (state.checking) {
            Box(Modifier.fillMaxSize(), Alignment.Center) {
                CircularProgressIndicator(color = paper)
            }
        }

        // 手动输入设备码对话框
        if (manualShown) {
            // The remembered text lives inside the if, so closing the dialog discards it and each
            // opening starts empty. Input is uppercased on every keystroke.
            var code by remember { mutableStateOf("") }
            // Confirm closes the dialog and passes the raw text to submitManual with no local
            // checks, so blank input also reaches the ViewModel.
            AlertDialog(
                onDismissRequest = { manualShown = false },
                title = { Text("手动输入设备码") },
                text = {
                    TextField(
                        value = code,
                        onValueChange = { code = it.uppercase() },
                        placeholder = { Text("输入 MZ- 开头的设备码") },
                        singleLine = true,
                    )
                },
                confirmButton = {
                    TextButton(onClick = {
                        manualShown = false
                        vm.submitManual(code)
                    }) { Text("确定") }
                },
                dismissButton = {
                    TextButton(onClick = { manualShown = false }) { Text("取消") }
                },
            )
        }

        // 真实模型占位提示
        if (state.offlineGuideShown) {
            // Both the outside-tap dismiss and the button call the same ViewModel method, so the
            // flag is cleared either way.
            AlertDialog(
                onDismissRequest = { vm.dismissOfflineGuide() },
                title = { Text("真实模型暂未接入") },
                text = {
                    Text("端侧 TFLite 模型暂建模拟实现，当前按二维码是否存在给出演示结果。真实分类及 Gemini 优先 / 端侧护栏仲裁会在 v2 接入。")
                },
                confirmButton = {
                    TextButton(onClick = { vm.dismissOfflineGuide() }) { Text("知道了") }
                },
            )
        }
    }
}

/** CameraX 预览 + 二维码分析；相机绑定失败时降级为手动输入 */
@Composable
private fun CameraPreview(
    torchOn: Boolean,
    scanningActive: Boolean,
    onScanned: (String) -> Unit,
    onUnavailable: () -> Unit,
) {
    // CameraX binds the use cases to this owner, so the camera stops and starts with the hosting
    // lifecycle.
    val lifecycleOwner = LocalLifecycleOwner.current
    // A single thread delivers frames to the analyzer one at a time. The executor is shut down in
    // the DisposableEffect below.
    val analysisExecutor = remember { Executors.newSingleThreadExecutor() }
    // The lambda wraps onScanned, but remember runs once, so it keeps the first onScanned and the
    // first scanningActive. Later changes to the active flag reach the analyzer only through
    // the active property below.
    val analyzer = remember { QrAnalyzer(scanningActive) { onScanned(it) } }
    // The bound camera is held as state so the torch effect re-runs once binding completes.
    var cameraRef by remember { mutableStateOf<Camera?>(null) }

    // Each change to scanningActive is pushed into the analyzer's active property.
    LaunchedEffect(scanningActive) { analyzer.active = scanningActive }
    // Keying on cameraRef applies a torch choice made before binding finished. For example, if the
    // torch is toggled on while the camera is still binding, the effect runs again when cameraRef
    // becomes non-null.
    LaunchedEffect(torchOn, cameraRef) { cameraRef?.cameraControl?.enableTorch(torchOn) }
    // Keyed on Unit, so shutdown happens only when CameraPreview leaves composition.
    DisposableEffect(Unit) { onDispose { analysisExecutor.shutdown() } }

    // The factory runs once per AndroidView. The provider listener runs on the main executor, so
    // cameraRef and onUnavailable are touched on the main thread.
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { ctx ->
            val previewView = PreviewView(ctx).apply { scaleType = PreviewView.ScaleType.FILL_CENTER }
            val providerFuture = ProcessCameraProvider.getInstance(ctx)
            providerFuture.addListener({
                // Any failure while getting the provider or binding, including a missing back
                // camera, is routed to onUnavailable.
                try {
                    val provider = providerFuture.get()
                    val preview = Preview.Builder().build().also {
                        it.setSurfaceProvider(previewView.surfaceProvider)
                    }
                    // KEEP_ONLY_LATEST drops older frames while the analyzer is busy, so the
                    // single thread does not build a queue.
                    val analysis = ImageAnalysis.Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .build()
                        .also { it.setAnalyzer(analysisExecutor, analyzer) }
                    // Clearing earlier bindings first avoids a conflict if the provider still
                    // holds use cases from a previous binding.
                    provider.unbindAll()
                    cameraRef = provider.bindToLifecycle(
                        lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis,
                    )
                } catch (@Suppress("TooGenericExceptionCaught") t: Throwable) {
                    // 相机不可用：触发手动输入兜底
                    onUnavailable()
                }
            }, ContextCompat.getMainExecutor(ctx))
            previewView
        },
    )
}

/** 扫描框 + 扫描线动效（识别中时不显示扫描线） */
@Composable
private fun ScannerFrame(checking: Boolean) {
    // The frame is centered in the full screen, independent of the top and bottom bars.
    Box(Modifier.fillMaxSize(), Alignment.Center) {
        // BoxWithConstraints provides maxHeight, which the scan line uses to turn its fraction
        // into an offset.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxWidth(0.66f)
                .aspectRatio(1f)
                .clip(RoundedCornerShape(20.dp))
                .background(Color.White.copy(alpha = 0.04f)),
        ) {
            // The transition exists only while not checking, so the animation restarts from its
            // initial value when checking ends.
            if (!checking) {
                val t = rememberInfiniteTransition(label = "scanline")
                // The fraction moves between 0.05 and 0.95, taking 1800 ms each way and reversing.
                // On a 240dp frame it sweeps from 12dp to 228dp, and at y = 0.5 the line sits at
                // 120dp.
                val y by t.animateFloat(
                    initialValue = 0.05f,
                    targetValue = 0.95f,
                    animationSpec = infiniteRepeatable(tween(1800), RepeatMode.Reverse),
                    label = "scanlineY",
                )
                Box(
                    Modifier
                        .fillMaxWidth()
                        .offset(y = maxHeight * y)
                        .height(2.dp)
                        .background(vermilion),
                )
            }
        }
    }
}
