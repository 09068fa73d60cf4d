/*
 * Holds immutable UI state for binding a device to a child: the device, the children to pick from,
 * the selected child, and progress and result flags.
 */
package ai.meltenix.parent.feature.scan

import ai.meltenix.parent.data.model.Child
import ai.meltenix.parent.data.model.Device

/**
 * Defaults describe the state before data arrives: loading is true, and there is no device, child
 * list or selection.
 */
data class BindOkUiState(
    val loading: Boolean = true,
    val device: Device? = null,
    val children: List<Child> = emptyList(),
    val selectedChildId: String? = null,
    val binding: Boolean = false,
    val creating: Boolean = false,
    val bound: Boolean = false,
    val alreadyBound: Boolean = false
)
