/*
 * Shared Compose pieces for the setup screens: a step header, a field label, a tappable selection
 * cell and a bottom strip. Each lays out a Column and takes its colors from the theme values. The
 * cell holds no state of its own. The caller keeps track of which cell is selected, passes that in
 * as the selected flag and updates it in onClick.
 */
package ai.meltenix.parent.feature.setup

import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.theme.MzRadius
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.inkBorder
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.screen
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.white
import ai.meltenix.parent.util.Haptic
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A small letter-spaced step label above a headline-styled title. */
@Composable
fun SetupStepHeader(step: String, title: String, modifier: Modifier = Modifier) {
    // The caller's modifier is applied first, then fillMaxWidth. A 6.dp gap separates the step
    // label from the title.
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(
            text = step,
            color = stone,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = 3.sp,
        )
        Text(
            text = title,
            color = ink,
            style = MaterialTheme.typography.headlineMedium,
        )
    }
}

/** Tiny letter-spaced field label above a control cluster. */
@Composable
fun SetupFieldLabel(text: String, modifier: Modifier = Modifier) {
    Text(
        text = text,
        modifier = modifier.fillMaxWidth(),
        color = stone,
        fontSize = 12.sp,
        letterSpacing = 1.5.sp,
    )
}

/**
 * A selectable grid/pill cell. Unselected cells sit on white with a hairline border; the selected
 * cell inverts to solid ink.
 */
@Composable
fun SetupGridCell(label: String, selected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The hosting view is read during composition so that the click lambda can pass it to
    // Haptic.light.
    val view = LocalView.current
    val shape = RoundedCornerShape(MzRadius.field)
    // Clip comes before background so the fill follows the rounded corners. The border is added
    // only when the cell is unselected, because a selected cell is solid ink and has no outline.
    Column(
        modifier = modifier.fillMaxWidth()
            .height(52.dp)
            .clip(shape)
            .background(if (selected) ink else white)
            .then(if (!selected) Modifier.border(1.dp, inkBorder, shape) else Modifier)
            .clickableNoRipple {
                // Haptic feedback runs before the caller's handler on every tap, including a tap
                // on a cell that is already selected.
                Haptic.light(view)
                onClick()
            },
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = label,
            color = if (selected) paper else ink,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}

/** A full-width padded strip on the screen background that stacks the given content. */
@Composable
fun SetupBottomBar(content: @Composable () -> Unit) {
    // Background is applied before the padding, so the screen color also fills the 20.dp
    // horizontal and 8.dp vertical padding.
    Column(
        modifier = Modifier.fillMaxWidth()
            .background(screen)
            .padding(horizontal = 20.dp)
            .padding(top = 8.dp, bottom = 8.dp),
    ) {
        // Children of content stack vertically with no spacing between them.
        content()
    }
}
