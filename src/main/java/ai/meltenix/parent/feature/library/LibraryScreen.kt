/*
 * Renders the content-library page: a header with an AI build button, a search field, a tab row
 * that is hidden while searching, and a pull-to-refresh two-column grid of card sets.
 * LibraryScreen reads everything it draws from LibraryViewModel's ui flow. It sends each user
 * action back through a model method and holds no state of its own beyond scroll and pull state.
 * The grid stacks full-width rows first (theme shortcuts, the sets header, then a loading, empty
 * or card section), and set cards fill both columns after them.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.CardSetSummary
import ai.meltenix.parent.ui.components.MzEmptyState
import ai.meltenix.parent.ui.components.MzPageHeader
import ai.meltenix.parent.ui.components.MzPill
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.theme.MzRadius
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.ink25
import ai.meltenix.parent.ui.theme.inkBorder
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.screen
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.ui.theme.vermilion
import ai.meltenix.parent.ui.theme.white
import ai.meltenix.parent.util.Haptic
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LibraryScreen(
    onOpenNewSet: () -> Unit,
    onOpenSet: (String) -> Unit,
    onOpenBrowse: (LibraryBrowseTarget) -> Unit,
    model: LibraryViewModel = hiltViewModel(),
) {
    // Collection is tied to the lifecycle, so updates stop while the screen is below STARTED.
    // Every branch below is decided from this single ui snapshot.
    val ui by model.ui.collectAsStateWithLifecycle()
    val view = LocalView.current

    // Fires on each ON_RESUME, so coming back from an opened set or the new-set flow calls
    // refreshSilently. This path is separate from the pull gesture, whose refresh drives
    // ui.refreshing.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { model.refreshSilently() }
    // Keyed on Unit, so it runs once per entry into composition and not on recomposition. On first
    // display it and the ON_RESUME effect can both fire, calling onAppear and refreshSilently
    // together.
    LaunchedEffect(Unit) { model.onAppear() }

    Column(modifier = Modifier.fillMaxSize().background(screen)) {
        MzPageHeader(title = "内容库") {
            AiBuildButton(onOpenNewSet)
        }

        SearchField(
            query = ui.query,
            placeholder = "搜索教材、单词、知识点",
            onChange = { model.onQueryChange(it) },
            modifier = Modifier.padding(horizontal = 20.dp).padding(top = 10.dp),
        )

        // While searching the tabs are hidden. The padding placed after horizontalScroll pads the
        // scrolled content, so the first pill starts 20dp in but pills can still scroll to the
        // screen edge.
        if (!ui.searching) {
            Row(
                modifier = Modifier.padding(top = 10.dp).horizontalScroll(rememberScrollState()).padding(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each tab entry is destructured into key and title. A pill is selected when its
                // key equals ui.selectedTab, and tapping it hands that key to selectTab.
                model.tabs.forEach { (key, title) ->
                    MzPill(title, selected = ui.selectedTab == key) { model.selectTab(key) }
                }
            }
        }

        // The indicator stays visible for as long as ui.refreshing is true. It goes away only when
        // the model clears that flag after refresh().
        PullToRefreshBox(
            isRefreshing = ui.refreshing,
            onRefresh = { model.refresh() },
            modifier = Modifier.fillMaxSize(),
            state = rememberPullToRefreshState(),
        ) {
            // With two fixed columns, every full-width row below uses GridItemSpan(2) so it takes
            // both cells instead of sitting in one column.
            LazyVerticalGrid(
                columns = GridCells.Fixed(2),
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The theme shortcut grid appears only when ui.showsThemeGrid is set; the sets
                // header is always shown.
                if (ui.showsThemeGrid) {
                    item(span = { GridItemSpan(2) }) { ThemeGrid(onOpenBrowse) }
                }
                item(span = { GridItemSpan(2) }) { SetsHeader(ui) }

                when {
                    // The spinner appears only on a load with nothing to show yet. If sets are
                    // already loaded while loading is true, the old cards stay visible instead.
                    ui.loading && ui.sets.isEmpty() -> {
                        item(span = { GridItemSpan(2) }) {
                            Box(Modifier.fillMaxWidth().height(180.dp), contentAlignment = Alignment.Center) {
                                CircularProgressIndicator(color = vermilion, strokeWidth = 2.dp)
                            }
                        }
                    }
                    // This is reached only when not loading (or loading already finished) and the
                    // list is empty.
                    ui.sets.isEmpty() -> {
                        item(span = { GridItemSpan(2) }) {
                            Box(Modifier.fillMaxWidth().height(240.dp), contentAlignment = Alignment.Center) {
                                // The message quotes the current query while searching; otherwise it shows the
                                // generic no-card-sets text.
                                MzEmptyState(
                                    if (ui.searching)
                                        "没有找到「${ui.query}」相关的卡片集"
                                    else "这里还没有卡片集",
                                )
                            }
                        }
                    }
                    else -> items(ui.sets, key = { it.id }) { summary ->
                        LibrarySetGridCard(summary) {
                            // Cards are keyed by summary.id, so ids must be unique within ui.sets.
                            // A light haptic fires before the set id is passed to navigation.
                            Haptic.light(view)
                            onOpenSet(summary.id)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun AiBuildButton(onClick: () -> Unit) {
    val view = LocalView.current
    // The modifier order gives the ink fill a circular shape, and because padding comes after
    // clickableNoRipple, the whole pill including its padding is tappable.
    Box(
        modifier = Modifier
            .clip(CircleShape)
            .background(ink)
            .clickableNoRipple { Haptic.light(view); onClick() }
            .padding(horizontal = 14.dp, vertical = 7.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text("✦ AI建卡", color = paper, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * The field is stateless: the caller owns query, each edit goes to onChange, and the field shows
 * only what comes back as query. If the caller ignores an edit, the text does not change.
 */
@Composable
fun SearchField(query: String, placeholder: String, onChange: (String) -> Unit, modifier: Modifier = Modifier) {
    val view = LocalView.current
    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(44.dp)
            .clip(RoundedCornerShape(MzRadius.field))
            .background(white)
            .border(1.dp, inkBorder, RoundedCornerShape(MzRadius.field))
            .padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("🔍", color = stone, fontSize = 14.sp)
        Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            // The placeholder sits underneath the BasicTextField in the same Box. It is drawn only
            // while query is empty, so it vanishes on the first typed character.
            if (query.isEmpty()) Text(placeholder, color = stone, fontSize = 13.sp)
            BasicTextField(
                value = query,
                onValueChange = onChange,
                singleLine = true,
                textStyle = TextStyle(color = ink, fontSize = 13.sp, fontFamily = FontFamily.SansSerif),
                cursorBrush = SolidColor(ink),
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // The clear button appears only when there is text. It calls onChange(""), so clearing
        // goes through the same path as typing.
        if (query.isNotEmpty()) {
            Box(
                modifier = Modifier.size(28.dp).clickableNoRipple { Haptic.light(view); onChange("") },
                contentAlignment = Alignment.Center,
            ) { Text("✕", color = ink25, fontSize = 14.sp) }
        }
    }
}

@Composable
private fun ThemeGrid(onOpenBrowse: (LibraryBrowseTarget) -> Unit) {
    val view = LocalView.current
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // Themes are laid out in rows of four in enum order. For example, ten entries give rows of
        // 4, 4 and 2, and the last row is padded below with two empty weighted boxes.
        LibraryTheme.entries.chunked(4).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                row.forEach { theme ->
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .clickableNoRipple {
                                Haptic.light(view)
                                onOpenBrowse(theme.target)
                            },
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        Box(
                            modifier = Modifier.size(48.dp).clip(CircleShape).background(theme.color),
                            contentAlignment = Alignment.Center,
                        ) { Icon(theme.icon, contentDescription = null, modifier = Modifier.size(24.dp), tint = paper) }
                        Text(theme.label, color = ink, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
                // Pad the last row so every cell keeps the same width
                repeat(4 - row.size) { Box(modifier = Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
fun LibrarySetGridCard(summary: CardSetSummary, onClick: () -> Unit) {
    // The card fills its grid cell's width, so both columns get equal-width cards whatever the
    // title length.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(white)
            .border(1.dp, inkBorder, RoundedCornerShape(16.dp))
            .clickableNoRipple(onClick = onClick)
            .padding(12.dp),
    ) {
        MzSubjectCover(summary.subject, size = 56.dp)
        Text(
            summary.title,
            color = ink,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.padding(top = 8.dp),
        )
        // The card count is shown as-is, and the source is turned into text by
        // LibraryFormat.source.
        Text(
            "${summary.cardCount} 词 · ${LibraryFormat.source(summary.source)}",
            color = stone,
            fontSize = 11.sp,
            modifier = Modifier.padding(top = 4.dp),
        )
        // The learners line is left out when the count is zero or below, so cards in the same row
        // can differ in height.
        if (summary.learnersCount > 0) {
            Text("${LibraryFormat.learners(summary.learnersCount)}人加入学习", color = vermilion, fontSize = 11.sp, modifier = Modifier.padding(top = 2.dp))
        }
    }
}
