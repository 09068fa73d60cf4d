/*
 * Wraps View.performHapticFeedback with four fixed feedback constants; each call sits inside
 * runCatching, so any exception is swallowed and nothing happens.
 */
package ai.meltenix.parent.util

import android.view.HapticFeedbackConstants
import android.view.View

/** 触觉反馈：轻触、中等、成功、警告。 */
object Haptic {
  fun light(view: View) {
    runCatching { view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY) }
  }

  fun medium(view: View) {
    runCatching { view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK) }
  }

  fun success(view: View) {
    runCatching { view.performHapticFeedback(HapticFeedbackConstants.CONFIRM) }
  }

  fun warning(view: View) {
    runCatching { view.performHapticFeedback(HapticFeedbackConstants.REJECT) }
  }
}
