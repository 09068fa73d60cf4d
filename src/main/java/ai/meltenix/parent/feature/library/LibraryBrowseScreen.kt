/*
 * Browses the whole library as a filterable list. Every filter row and the search field forward
 * choices to LibraryBrowseViewModel, and the screen redraws from its ui state. The stage row
 * appears only when the state asks for it, and the sort row has no "all" option. Below sits a
 * pull-to-refresh list headed by a count label, showing a spinner only while loading with no sets
 * and otherwise one row per set.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.ui.components.MzPill
import ai.meltenix.parent.ui.components.MzTopBar
import ai.meltenix.parent.ui.theme.screen
import ai.meltenix.parent.ui.theme.vermilion
import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * 库全量浏览：搜索、学段 / 阶段 / 学科 / 排序筛选，下方为「共 N 个内容」与卡片集列表。
 * 筛选初值来自路由参数（由 [LibraryBrowseViewModel] 读取）。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LibraryBrowseScreen(
    onBack: () -> Unit,
    onSetClick: (String) -> Unit,
    vm: LibraryBrowseViewModel = hiltViewModel(),
) {
    // The State object itself goes to LibraryBrowseCountLabel; ui is the value read in this
    // composition.
    val uiState = vm.ui.collectAsStateWithLifecycle()
    val ui = uiState.value
    val view = LocalView.current

    // With Unit as key, onAppear runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { vm.onAppear() }

    Column(Modifier.fillMaxSize().background(screen)) {
        MzTopBar(title = vm.title, onBack = onBack)
        SearchField(
            query = ui.query,
            placeholder = "搜索教材、单词、知识点",
            onChange = { vm.onQueryChange(it) },
            modifier = Modifier.padding(horizontal = 20.dp).padding(top = 4.dp),
        )
        // A null key heads the row as 全部, so choosing it clears the segment filter.
        FilterRow(listOf<Pair<String?, String>>(null to "全部") + vm.segments, ui.selectedSegment) { vm.selectSegment(it) }
        if (ui.showsStageRow) {
            FilterRow(vm.stages, ui.selectedStage) { vm.selectStage(it) }
        }
        FilterRow(
            listOf<Pair<String?, String>>(null to "全部学科") + LibrarySubject.all.map { it.key to it.label },
            ui.selectedSubject,
        ) { vm.selectSubject(it) }
        // Neither option has a null key, so the fallback to "hot" never comes into play here.
        FilterRow(listOf("hot" to "最热", "new" to "最新"), ui.sort) { vm.selectSort(it ?: "hot") }

        PullToRefreshBox(
            isRefreshing = ui.refreshing,
            onRefresh = { vm.refresh() },
            modifier = Modifier.fillMaxSize(),
        ) {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 24.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                item { LibraryBrowseCountLabel(uiState)(this) }
                // The spinner replaces the list only while loading with no sets; a reload over
                // sets already shown keeps them, with only the pull indicator visible.
                if (ui.loading && ui.sets.isEmpty()) {
                    item {
                        Box(Modifier.fillMaxWidth().height(180.dp), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = vermilion, strokeWidth = 2.dp)
                        }
                    }
                } else {
                    val setItem = LibraryBrowseSetItem(ui.sets, view, onSetClick)
                    items(
                        count = ui.sets.size,
                        key = LibraryBrowseItemKey({ it.id }, ui.sets),
                        contentType = LibraryBrowseItemContentType(LibraryBrowseNullContentType, ui.sets),
                    ) { index -> setItem(this, index) }
                }
            }
        }
    }
}

/** 一行可横向滚动的筛选胶囊；key 为 null 的一项表示不筛选。 */
@Composable
private fun FilterRow(options: List<Pair<String?, String>>, selected: String?, onSelect: (String?) -> Unit) {
    // The horizontal padding comes after horizontalScroll, so it insets the scrolling content: the
    // first pill starts 20 dp in but can scroll to the screen edge.
    Row(
        modifier = Modifier.padding(top = 10.dp).horizontalScroll(rememberScrollState()).padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // A pill is selected when its key equals selected, so with no filter the null-keyed pill
        // is the one lit.
        options.forEach { (key, title) ->
            MzPill(title, selected = selected == key) { onSelect(key) }
        }
    }
}
