/*
 * Declares the classroom tab's routes, which include only its root.
 */
package ai.meltenix.parent.ui.nav

sealed class ClassroomRoute(val route: String) {
    data object Root : ClassroomRoute("classroom/root")
}
