package ai.meltenix.parent.feature.classroom

import android.view.View
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Confirm button of the join dialog: closes the dialog and joins the family with the entered code. */
@Composable
internal fun ClassroomJoinButton(
    vm: ClassroomViewModel,
    view: View,
    joinPresented: MutableState<Boolean>,
    joinCode: MutableState<String>,
) {
    // The dialog is hidden before joining, so it stays closed whatever the join outcome; the code
    // is read at click time.
    TextButton(
        onClick = {
            joinPresented.value = false
            vm.joinFamily(joinCode.value, view)
        },
    ) {
        Text("加入")
    }
}
