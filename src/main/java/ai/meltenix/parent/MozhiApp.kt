package ai.meltenix.parent

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

/** The application; Hilt's singleton component lives here (see [Hilt_MozhiApp]). */
@HiltAndroidApp(Application::class)
class MozhiApp : Hilt_MozhiApp()
