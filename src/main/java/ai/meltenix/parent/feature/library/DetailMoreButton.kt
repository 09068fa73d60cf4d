package ai.meltenix.parent.feature.library

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.sp

@Composable
private fun DetailMoreButton(showMoreDialog: MutableState<Boolean>, showDeleteAlert: MutableState<Boolean>) {
    TextButton(
        onClick = remember {
            {
                // The more dialog is closed before the delete alert opens, so only one of the two
                // is visible at a time.
                showMoreDialog.value = false
                showDeleteAlert.value = true
            }
        },
    ) { Text("删除", color = MaterialTheme.colorScheme.error, fontSize = 13.sp) }
}
