package ai.meltenix.parent.ui.components

import ai.meltenix.parent.ui.theme.MzRadius
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.paper
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/** Shows [ToastCenter]'s message near the bottom for two seconds, then clears it. */
@Composable
fun MzToastHost() {
    val message by ToastCenter.message.collectAsState()
    val token by ToastCenter.token.collectAsState()
    // Keyed on the token, so the same text shown again restarts the two seconds.
    LaunchedEffect(token) {
        if (message != null) {
            delay(2000)
            ToastCenter.clear()
        }
    }
    val text = message ?: return
    Box(Modifier.fillMaxSize().padding(start = 32.dp, end = 32.dp, bottom = 96.dp), contentAlignment = Alignment.BottomCenter) {
        Text(
            text,
            modifier = Modifier
                .clip(RoundedCornerShape(MzRadius.pill))
                .background(ink.copy(alpha = 0.92f))
                .padding(horizontal = 18.dp, vertical = 10.dp),
            color = paper,
            fontSize = 14.sp,
            textAlign = TextAlign.Center,
        )
    }
}
