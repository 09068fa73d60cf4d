package ai.meltenix.parent.feature.library

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Row content for a text button that adds the typed tag to the draft and then closes the tag
 * alert; the caller owns both states.
 */
internal class AddTagButtonContent(
    private val draftVm: DraftViewModel,
    private val tagInput: MutableState<String>,
    private val showTagAlert: MutableState<Boolean>,
    private val content: @Composable RowScope.() -> Unit,
) {
  @Composable
  operator fun invoke() {
    // The raw input is passed unchanged, and the alert closes after the add call returns, whatever
    // the input.
    TextButton(
            onClick = {
              val raw = tagInput.value
              draftVm.addTag(raw)
              showTagAlert.value = false
            },
            content = content,
        )
  }
}
