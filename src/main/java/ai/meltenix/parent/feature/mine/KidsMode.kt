/*
 * Closed set of three modes, list, create and edit; only edit carries a Child.
 */
package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.data.model.Child

internal sealed interface KidsMode {
    data object List : KidsMode
    data object Create : KidsMode
    data class Edit(val child: Child) : KidsMode
}
