/*
 * String route keys for NavHost destinations; ONBOARDING and SETUP_KID serve as start destinations
 * of the welcome and setup graphs built in MozhiNavHost.
 */
package ai.meltenix.parent.ui.nav

/** 路由常量。 */
object Routes {
    // 首启（未登录 / 授权入口）
    const val ONBOARDING = "onboarding"   // 欢迎页
    const val LOGIN = "login"
    const val POLICY = "policy"
    const val PRIVACY = "privacy"

    // 配网（阶段=Setup）
    const val SETUP_KID = "setup_kid"
    const val SETUP_BOOK = "setup_book"
    const val SETUP_BIND = "setup_bind"
    const val SETUP_DONE = "setup_done"

    // 主界面 / 二级页
    const val MAIN = "main"
    const val SCAN = "scan"
    const val LOCK = "lock"
    const val BINDOK = "bindok"
}
