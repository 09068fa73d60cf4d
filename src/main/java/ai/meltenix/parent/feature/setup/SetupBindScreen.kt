/*
 * Renders the last step of the setup flow, where the parent is asked to bind the child's e-ink
 * device. A header, a drawn device sketch and a hint sit above a primary scan button and a
 * text-only skip action. The scan button calls onScan. The skip action fires a light haptic and
 * then calls onSkip. The private helpers only draw the sketch and take no state.
 */
package ai.meltenix.parent.feature.setup

import ai.meltenix.parent.ui.components.MzButtonStyle
import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.screen
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.white
import ai.meltenix.parent.util.Haptic
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds no state of its own, so what happens after a scan or a skip is decided entirely by the
 * caller's two callbacks.
 */
@Composable
fun SetupBindScreen(
    onScan: () -> Unit,
    onSkip: () -> Unit,
) {
    // The host View is read once here because the skip handler's haptic call needs it, and
    // composition locals can't be read inside a click lambda.
    val view = androidx.compose.ui.platform.LocalView.current
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(screen)
            .statusBarsPadding()
            .navigationBarsPadding()
            .padding(horizontal = 20.dp)
            .padding(bottom = 16.dp),
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        SetupStepHeader("第 3 / 3 步", "绑定墨水屏", Modifier.padding(top = 8.dp))

        // weight(1f) gives this box all the height the header, hint and buttons leave over, which
        // centres the sketch in that gap and pushes the hint and buttons to the bottom edge.
        Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
            SetupDeviceSketch()
        }

        Text(
            text = "打开孩子的墨知阅读器\n首次开机屏幕会显示绑定二维码",
            modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp),
            color = stone,
            fontSize = 13.sp,
            textAlign = TextAlign.Center,
            lineHeight = 21.sp,
        )

        MzPrimaryButton("立即扫码绑定", style = MzButtonStyle.Vermilion, onClick = onScan)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp)
                .clickableNoRipple {
                    Haptic.light(view)
                    onSkip()
                },
            contentAlignment = Alignment.Center,
        ) {
            Text(
                "稍后绑定",
                modifier = Modifier.padding(vertical = 12.dp),
                color = stone,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * Draws a 117 by 160 dp device: a 112 dp wide rounded body with two key nubs poking out of its
 * right side.
 */
@Composable
private fun SetupDeviceSketch() {
    // With TopEnd alignment both children hug the right edge. The keys are 6 dp wide at x 111–117
    // dp, and the body ends at 112 dp because of its 5 dp end padding, so each key overlaps the
    // body by 1 dp and sticks out 5 dp.
    Box(modifier = Modifier.size(117.dp, 160.dp), contentAlignment = Alignment.TopEnd) {
        // button stack
        Column(
            modifier = Modifier
                .padding(top = 28.dp)
                .width(11.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.End,
        ) {
            // The keys are laid out before the body box, so the body paints over their 1 dp
            // overlap.
            KeyBump(); KeyBump()
        }
        Box(
            modifier = Modifier.padding(end = 5.dp).size(112.dp, 160.dp),
            contentAlignment = Alignment.Center,
        ) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                // The shared 12 dp radius keeps the white fill and the outer border on the same
                // curve.
                val r = CornerRadius(12.dp.toPx(), 12.dp.toPx())
                drawRoundRect(white, cornerRadius = r)
                // inner dashed frame
                val pad = 16.dp.toPx()
                // The 16 dp inset on every side leaves an 80 by 128 dp frame on the 112 by 160 dp
                // canvas. The dashes are 4 dp long with 3.5 dp gaps.
                drawRoundRect(
                    color = ink.copy(alpha = 0.30f),
                    topLeft = androidx.compose.ui.geometry.Offset(pad, pad),
                    size = androidx.compose.ui.geometry.Size(size.width - pad * 2, size.height - pad * 2),
                    cornerRadius = CornerRadius(4.dp.toPx(), 4.dp.toPx()),
                    style = Stroke(
                        width = 1.dp.toPx(),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(4.dp.toPx(), 3.5.dp.toPx())),
                    ),
                )
                // outer ink border
                val sw = 3.dp.toPx()
                // A stroke is centred on its path, so insetting by half of the 3 dp width keeps
                // the whole border inside the canvas instead of letting 1.5 dp spill past the
                // edges. It is drawn last so it sits on top of the fill.
                drawRoundRect(
                    color = ink,
                    topLeft = androidx.compose.ui.geometry.Offset(sw / 2, sw / 2),
                    size = androidx.compose.ui.geometry.Size(size.width - sw, size.height - sw),
                    cornerRadius = r,
                    style = Stroke(width = sw),
                )
            }
            // As the box's second child, the caption is centred over the canvas, inside the dashed
            // frame.
            Text(
                "开机显示\n二维码",
                color = stone,
                fontSize = 11.sp,
                textAlign = TextAlign.Center,
                lineHeight = 18.sp,
            )
        }
    }
}

/** A small ink raised-button nub on the right edge of the device sketch. */
@Composable
private fun KeyBump() {
    Box(modifier = Modifier.size(6.dp, 28.dp).background(ink))
}
