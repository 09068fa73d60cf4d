/*
 * Holds the rewards screen state in one StateFlow and keeps it in step with the rewards API. load
 * fetches the reward list, then the profile for the current child's id and points; a failed
 * profile call leaves childId null and points at 0. addReward, remove and redeem each call the API
 * in viewModelScope, show a toast with the outcome, and then either patch the state or reload
 * silently. redeem depends on a childId from an earlier successful load.
 */
package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.data.SessionStore
import ai.meltenix.parent.data.api.MozhiApi
import ai.meltenix.parent.data.model.CreateRewardRequest
import ai.meltenix.parent.data.model.RedeemRewardRequest
import ai.meltenix.parent.data.model.Reward
import ai.meltenix.parent.ui.components.ToastCenter
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** 页面模型：自定义奖励兑换（增加/兑换/删除）。 */
@HiltViewModel
class RewardsViewModel @Inject constructor(
    private val api: MozhiApi,
    private val sessionStore: SessionStore
) : ViewModel() {

    private val _ui = MutableStateFlow(RewardsUiState())
    val ui: StateFlow<RewardsUiState> = _ui.asStateFlow()
    /**
     * Every load call sets this, including the one started from init, so after construction
     * reloadOnResume takes the silent branch.
     */
    private var loadedOnce = false

    init { load() }

    fun reloadOnResume() {
        if (loadedOnce) load(silent = true) else { loadedOnce = true; load() }
    }

    /**
     * load clears refreshing on both success and failure, and silent keeps the full loading flag
     * off during a pull.
     */
    fun pullRefresh() { _ui.value = _ui.value.copy(refreshing = true); load(silent = true) }

    fun load(silent: Boolean = false) {
        loadedOnce = true
        if (!silent) _ui.value = _ui.value.copy(loading = true)
        viewModelScope.launch {
            runCatching {
                val rewards = api.getRewards().rewards
                // 获取当前孩子失败时不影响奖励列表
                val me = runCatching { api.getMe() }.getOrNull()
                val child = me?.let { sessionStore.resolveCurrentChild(it.children) }
                // With no profile or no resolved child this yields (rewards, null, 0), so the list
                // still shows but redeem is blocked.
                Triple(rewards, child?.id, child?.points ?: 0)
            }
                .onSuccess { (r, childId, pts) ->
                    _ui.value = _ui.value.copy(
                        loading = false, refreshing = false,
                        rewards = r, childId = childId, childPoints = pts
                    )
                }
                .onFailure { e ->
                    if (e is CancellationException) throw e
                    // Cancellation is rethrown above so it is not reported as an error, and the
                    // previous rewards list stays in place.
                    _ui.value = _ui.value.copy(loading = false, refreshing = false)
                    ToastCenter.show(e.message ?: "出错了")
                }
        }
    }

    /** 增加奖励 —— 积分为正整数。 */
    fun addReward(title: String, costPoints: Int, onResult: (Boolean) -> Unit) {
        // The trimmed title is both checked and sent, so a title of only spaces is rejected.
        val t = title.trim()
        if (t.isEmpty()) { ToastCenter.show("请输入奖励标题"); onResult(false); return }
        // A cost such as 0 or -5 stops here without a request.
        if (costPoints <= 0) { ToastCenter.show("请输入有效积分"); onResult(false); return }
        viewModelScope.launch {
            // On success the list is fetched again, and onResult(true) runs as soon as that reload
            // starts, not when it finishes.
            runCatching { api.createReward(CreateRewardRequest(t, costPoints)) }
                .onSuccess { ToastCenter.show("已添加奖励：$t"); load(silent = true); onResult(true) }
                .onFailure { e ->
                    if (e is CancellationException) throw e
                    ToastCenter.show(e.message ?: "出错了"); onResult(false)
                }
        }
    }

    /** 删除奖励。 */
    fun remove(reward: Reward) {
        viewModelScope.launch {
            runCatching { api.deleteReward(reward.id) }
                .onSuccess {
                    // Drops the reward locally by id instead of reloading, so a failed delete
                    // leaves the list as it was.
                    _ui.value = _ui.value.copy(rewards = _ui.value.rewards.filter { it.id != reward.id })
                    ToastCenter.show("已删除：${reward.title}")
                }
                .onFailure { e ->
                    if (e is CancellationException) throw e
                    ToastCenter.show(e.message ?: "出错了")
                }
        }
    }

    /** 兑换奖励（消耗积分）。 */
    fun redeem(reward: Reward) {
        // childId comes from the last load and is null when no child was resolved.
        val childId = _ui.value.childId ?: run { ToastCenter.show("请先创建孩子档案"); return }
        viewModelScope.launch {
            runCatching {
                api.redeemReward(reward.id, RedeemRewardRequest(childId))
            }
                .onSuccess { res ->
                    res.childPoints?.let { _ui.value = _ui.value.copy(childPoints = it) }
                    ToastCenter.show("已兑换：${reward.title}")
                    // This reload replaces childPoints with the server value, even when the redeem
                    // response carried none.
                    load(silent = true)
                }
                .onFailure { e ->
                    if (e is CancellationException) throw e
                    ToastCenter.show(e.message ?: "出错了")
                }
        }
    }
}
