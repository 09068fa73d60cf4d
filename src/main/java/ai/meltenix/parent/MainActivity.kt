/*
 * Hosts the whole UI. After super.onCreate has bound the saved-state holder, setContent puts
 * MozhiNavHost, wrapped in MozhiTheme, on screen as the activity's only content.
 */
package ai.meltenix.parent

import ai.meltenix.parent.ui.nav.MozhiNavHost
import ai.meltenix.parent.ui.theme.MozhiTheme
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import dagger.hilt.android.AndroidEntryPoint

/** The one activity: the whole app is Compose, rooted at [MozhiNavHost]. */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MozhiTheme { MozhiNavHost() }
        }
    }
}
