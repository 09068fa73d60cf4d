/*
 * Pushes up to two recommended sets as daily tasks for a child, and shows a toast when the
 * recommendation list is empty or fetching it fails.
 */
package ai.meltenix.parent.util

import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.data.model.CreateTaskRequest
import ai.meltenix.parent.ui.components.ToastCenter
import java.util.concurrent.CancellationException

/** 为初始儿童预推送引导任务；获取推荐内容失败或为空时 Toast 提示。 */
object InitialTasks {

  suspend fun initialize(api: MozhiApi, childId: String) {
    try {
      val pool = api.getLibrary("recommend", childId = childId).sets
      if (pool.isEmpty()) {
        ToastCenter.show("初始任务创建失败，可稍后在内容库手动推送")
        return
      }
      pool.take(2).forEach { set ->
        try {
          api.createTask(childId, CreateTaskRequest(set.id, "daily", 10, null))
        } catch (e: CancellationException) {
          throw e
        } catch (_: Throwable) {
          // 单条失败不中断其余预推送
        }
      }
    } catch (e: CancellationException) {
      throw e
    } catch (_: Throwable) {
      ToastCenter.show("初始任务创建失败，可稍后在内容库手动推送")
    }
  }
}
