/*
 * Renders a rewards list screen where a child's point balance sits above reward cards that can be
 * swiped away or redeemed, plus a bottom sheet for adding a reward. RewardsScreen reads a single
 * UI state from RewardsViewModel and sends every user action back to it: resume, pull-to-refresh,
 * remove, redeem and add. The helpers below it only draw and report gestures through callbacks.
 * Only the add-sheet's visibility and the sheet's own inputs are held locally.
 */
package ai.meltenix.parent.feature.mine

import ai.meltenix.parent.data.model.Reward
import ai.meltenix.parent.ui.components.MzButtonStyle
import ai.meltenix.parent.ui.components.MzCard
import ai.meltenix.parent.ui.components.MzCardStyle
import ai.meltenix.parent.ui.components.MzEmptyState
import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.components.MzTopBar
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.components.mzField
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.mist
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.screen
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.vermilion
import ai.meltenix.parent.ui.theme.MzRadius
import ai.meltenix.parent.ui.theme.MzNumberStyle
import ai.meltenix.parent.util.Haptic
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.compose.runtime.saveable.rememberSaveable

/**
 * Wires the view model's state to the layout and forwards each gesture to the model, with light
 * haptics on taps that open the sheet or redeem.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RewardsScreen(model: RewardsViewModel = hiltViewModel(), onBack: () -> Unit) {
    // Collection stops while the lifecycle is below STARTED, so the list shows the last value
    // until the screen is visible again.
    val ui by model.ui.collectAsStateWithLifecycle()
    val view = LocalView.current
    // Plain remember, not saveable, so a configuration change closes an open add sheet.
    var addSheet by remember { mutableStateOf(false) }
    // Runs on every resume, including the first one after the screen is entered, not only on
    // returns from other screens.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { model.reloadOnResume() }

    Column(Modifier.fillMaxSize().background(screen)) {
        MzTopBar(
            title = "奖励商店",
            onBack = onBack,
            trailing = { Text("＋ 新增", color = vermilion, fontSize = 15.sp, fontWeight = FontWeight.Bold, modifier = Modifier.clickableNoRipple { Haptic.light(view); addSheet = true }) },
        )
        PullToRefreshBox(isRefreshing = ui.refreshing, onRefresh = model::pullRefresh, modifier = Modifier.fillMaxSize()) {
            LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(horizontal = 20.dp, vertical = 12.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The points card is always the first item, whatever the list state.
                item { PointsCard(childPoints = ui.childPoints) }
                when {
                    // Branch order matters: loading with 3 rewards already present skips the
                    // spinner and keeps the list; loading with none shows the spinner; not loading
                    // with none shows the empty state.
                    ui.loading && ui.rewards.isEmpty() -> item { RewardsLoading() }
                    ui.rewards.isEmpty() -> item { RewardsEmpty() }
                    else -> items(ui.rewards, key = { it.id }) { reward ->
                        val canRedeem = ui.childPoints >= reward.costPoints
                        SwipeableRewardCard(
                            reward = reward,
                            affordable = canRedeem,
                            onSwiped = { model.remove(reward) },
                            onRedeem = { Haptic.light(view); model.redeem(reward) },
                        )
                    }
                }
            }
        }
    }
    // The sheet closes itself through onDismiss only after the model reports success; otherwise it
    // stays open.
    if (addSheet) MineAddRewardSheet(onAdd = model::addReward, onDismiss = { addSheet = false })
}

/**
 * Shows the balance as a large number inside a dark hero card.
 */
@Composable
internal fun PointsCard(childPoints: Int) {
    MzCard(style = MzCardStyle.Ink, radius = MzRadius.hero) {
        Column(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("可用积分", color = paper.copy(alpha = 0.5f), fontSize = 11.sp)
            Text("$childPoints", color = paper, style = MzNumberStyle(42))
        }
    }
}

/**
 * The asked flag is remembered per list item, and items are keyed by reward id, so it stays with
 * that reward's row.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SwipeableRewardCard(reward: Reward, affordable: Boolean, onSwiped: () -> Unit, onRedeem: () -> Unit) {
    // Accepting EndToStart lets the card leave the screen, and removal is asked of the model at
    // the same moment. Any other target is refused, so the card snaps back.
    // confirmValueChange can run more than once for one swipe, so removal is asked only once.
    val asked = remember { mutableStateOf(false) }
    val state = rememberSwipeToDismissBoxState(confirmValueChange = { if (it == SwipeToDismissBoxValue.EndToStart) { if (!asked.value) { asked.value = true; onSwiped() }; true } else false })
    // Start-to-end swiping is turned off, so only the end-to-start drag reaches confirmValueChange
    // as a dismissal.
    SwipeToDismissBox(state = state, backgroundContent = { SwipeBackground() }, enableDismissFromStartToEnd = false) { RewardCard(reward, affordable, onRedeem) }
}

@Composable
internal fun RewardsLoading() {
    // Vertical padding gives the spinner some height inside the list while nothing else is shown.
    Box(Modifier.fillMaxWidth().padding(vertical = 48.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = stone) }
}

@Composable
internal fun RewardsEmpty() {
    // Empty state pointing the user to the add action in the top bar.
    MzEmptyState(title = "还没有奖励", glyph = "奖", subtitle = "点右上角「＋ 新增」添加第一个奖励")
}

/** 卡片左滑时露出的删除底。 */
@Composable
internal fun SwipeBackground() {
    // Clip comes before background so the red fills only the rounded card shape. Padding comes
    // after, so it only moves the label inward and does not shrink the red area.
    Box(Modifier.fillMaxSize().clip(RoundedCornerShape(MzRadius.card)).background(vermilion).padding(end = 24.dp), contentAlignment = Alignment.CenterEnd) {
        Text("删除", color = paper, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * One reward row: icon, title with cost and redemption count, and a redeem pill at the end.
 */
@Composable
private fun RewardCard(reward: Reward, affordable: Boolean, onRedeem: () -> Unit) {
    MzCard(padding = 16.dp) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Box(Modifier.size(46.dp).clip(CircleShape).background(mist), contentAlignment = Alignment.Center) { Text("🎁", fontSize = 18.sp) }
            Spacer(Modifier.width(14.dp))
            // Weight 1 gives the text column all leftover width, keeping the pill pinned to the
            // end for long titles.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp), horizontalAlignment = Alignment.Start) {
                Text(reward.title, color = ink, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text("${reward.costPoints} 积分 · 已兑 ${reward.redeemedCount} 次", color = stone, fontSize = 11.sp)
            }
            Spacer(Modifier.width(8.dp))
            // Affordable only switches the pill's colors; a tap always reaches onRedeem. Clickable
            // is applied before padding, so the padded area is tappable too.
            Box(Modifier.heightIn(min = 36.dp).clip(RoundedCornerShape(MzRadius.pill)).background(if (affordable) vermilion else mist).clickableNoRipple { onRedeem() }.padding(horizontal = 16.dp), contentAlignment = Alignment.Center) {
                Text("兑换", color = if (affordable) paper else stone, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Collects a title and a point cost, then hands them to onAdd with a callback that clears the
 * loading state and closes the sheet on success.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MineAddRewardSheet(onAdd: (String, Int, (Boolean) -> Unit) -> Unit, onDismiss: () -> Unit) {
    // Skipping the partial state opens the sheet fully expanded.
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Title and cost survive configuration changes, while saving uses plain remember and resets to
    // false.
    var title by rememberSaveable { mutableStateOf("") }
    var cost by rememberSaveable { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = state, containerColor = Color.White, shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp)) {
        Column(Modifier.fillMaxWidth().padding(24.dp).padding(bottom = 24.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
            Text("新增奖励", color = ink, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            FieldInput(title, "奖励标题（如：一次冰淇淋）") { title = it }
            // Non-digits are dropped as typed, so "1a2" becomes "12".
            FieldInput(cost, "所需积分", true) { cost = it.filter(Char::isDigit) }
            // An empty cost becomes 0, and a digit string too large for Int, such as
            // "99999999999", also becomes 0 because toIntOrNull returns null. On failure, the
            // typed values stay for another try.
            MzPrimaryButton("添加奖励", style = MzButtonStyle.Ink, onClick = { saving = true; onAdd(title, cost.toIntOrNull() ?: 0) { ok -> saving = false; if (ok) onDismiss() } }, loading = saving)
        }
    }
}

/**
 * Bare text field with a hint drawn over it while empty; numeric only changes the keyboard type,
 * not what is accepted.
 */
@Composable
private fun FieldInput(value: String, hint: String, numeric: Boolean = false, onValueChange: (String) -> Unit) {
    Box(Modifier.fillMaxWidth().mzField(), contentAlignment = Alignment.CenterStart) {
        BasicTextField(value = value, onValueChange = onValueChange, textStyle = TextStyle(color = ink, fontSize = 15.sp), keyboardOptions = if (numeric) KeyboardOptions(keyboardType = KeyboardType.Number) else KeyboardOptions.Default, singleLine = true, cursorBrush = SolidColor(ink), modifier = Modifier.fillMaxWidth())
        // The hint shares the Box with the field and aligns at center-start, so it sits where
        // typed text begins.
        if (value.isEmpty()) Text(hint, color = stone, fontSize = 15.sp)
    }
}
