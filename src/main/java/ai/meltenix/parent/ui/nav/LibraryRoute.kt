/*
 * Defines the library tab's route patterns for the nav graph, plus builders that turn arguments
 * into concrete routes. Browse takes optional, encoded query arguments, and SetDetail takes a path
 * argument.
 */
package ai.meltenix.parent.ui.nav

import android.net.Uri

sealed class LibraryRoute(val route: String) {
    data object Root : LibraryRoute("library/root")

    data object Browse : LibraryRoute(
        "library/browse?subject={subject}&stage={stage}&segment={segment}&tag={tag}&sort={sort}&title={title}",
    ) {
        const val ARG_SUBJECT = "subject"
        const val ARG_STAGE   = "stage"
        const val ARG_SEGMENT = "segment"
        const val ARG_TAG     = "tag"
        const val ARG_SORT    = "sort"
        const val ARG_TITLE   = "title"

        fun build(
            subject: String? = null,
            stage: String? = null,
            segment: String? = null,
            tag: String? = null,
            sort: String? = null,
            title: String? = null,
        ): String {
            // Each non-null argument becomes key=value with its value encoded, and nulls are
            // dropped, so build(subject = "math", sort = "new") gives
            // library/browse?subject=math&sort=new.
            val query = listOfNotNull(
                subject?.let { "$ARG_SUBJECT=${encodeArg(it)}" },
                stage?.let   { "$ARG_STAGE=${encodeArg(it)}" },
                segment?.let { "$ARG_SEGMENT=${encodeArg(it)}" },
                tag?.let     { "$ARG_TAG=${encodeArg(it)}" },
                sort?.let    { "$ARG_SORT=${encodeArg(it)}" },
                title?.let   { "$ARG_TITLE=${encodeArg(it)}" },
            ).joinToString("&")
            // With no arguments the bare path is returned, with no trailing question mark.
            return if (query.isEmpty()) "library/browse" else "library/browse?$query"
        }

        private fun encodeArg(s: String): String =
            Uri.encode(s)
    }

    data object SetDetail : LibraryRoute("library/set/{setId}") {
        const val ARG_SET_ID = "setId"
        /**
         * setId is inserted without encoding, so build("42") gives library/set/42.
         */
        fun build(setId: String) = "library/set/$setId"
    }

    data object Publish : LibraryRoute("library/publish")

    data object Editor : LibraryRoute("library/editor")
    data object ImportPdf : LibraryRoute("library/importPdf")
    data object ImportDoc : LibraryRoute("library/importDoc")
    data object ImportText : LibraryRoute("library/importText")
    data object ImportVideo : LibraryRoute("library/importVideo")
    data object MagicNotes : LibraryRoute("library/magicNotes")
    data object NewSet : LibraryRoute("library/new")
}
