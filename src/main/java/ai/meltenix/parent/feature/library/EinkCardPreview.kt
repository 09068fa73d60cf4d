/*
 * Renders a swipeable preview of a list of cards styled like an e-ink device screen: a horizontal
 * pager whose pages each stack a status strip, a title strip, the card face and a bottom key row.
 * The pager state is the single source of the current page. Each page gets prev/next callbacks
 * that animate that shared state through a remembered coroutine scope, plus an audio callback that
 * reads the page's audioUrl. A flow over the current page prefetches formula images for that page
 * and its neighbours, and every divider is a 1px line drawn behind its strip.
 */
package ai.meltenix.parent.feature.library

import ai.meltenix.parent.data.model.Card
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.theme.stone
import ai.meltenix.parent.util.AudioPlayer
import ai.meltenix.parent.util.Haptic
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/**
 * Fixed three-tone palette: ink for primary text and divider lines, paper for the page background,
 * and a mid grey for secondary text such as counters and phonetics.
 */
private val EINK_INK = Color(0xFF1A1A1A)
private val EINK_PAPER = Color(0xFFFBFBF8)
private val EINK_MID = Color(0xFF5A5A5A)

/**
 * 墨水屏卡片预览分页器。
 *
 * 区块从上到下：状态栏 → 题卡条 → 卡内容 →
 * 键位栏（上一张 / 当前页 · 朗读 / 下一张）。
 */
@Composable
fun EinkCardPreviewPager(
    cards: List<Card>,
    setTitle: String,
    audioPlayer: AudioPlayer,
    modifier: Modifier = Modifier,
) {
    // An empty list renders nothing and returns before any state is remembered, so the pager never
    // has to handle a page count of zero.
    if (cards.isEmpty()) return
    // pageCount is a lambda, so the pager reads cards.size on demand and follows a change in list
    // length without a new state object.
    val state = rememberPagerState(pageCount = { cards.size })
    val scope = rememberCoroutineScope()
    // The host View is read here during composition because the audio click lambda runs later,
    // outside composition, where LocalView cannot be read.
    val view = LocalView.current

    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // 当前页 ±1 公式图预热
        LaunchedEffect(cards.size) {
            // snapshotFlow emits only when currentPage changes, so each new page prefetches three
            // pages. For example, page 0 asks for 0, -1 and 1, and -1 is dropped by the range
            // check in prefetchFormula. The effect is keyed on cards.size, so it restarts when the
            // list length changes.
            snapshotFlow { state.currentPage }.collect { page ->
                prefetchFormula(cards, page); prefetchFormula(cards, page - 1); prefetchFormula(cards, page + 1)
            }
        }

        // One radius feeds both the clip and the border, so the outline follows the clipped
        // corners exactly.
        val corner = 18.dp
        // aspectRatio(0.6f) sets height to width / 0.6, so a 300dp-wide pager is 500dp tall.
        HorizontalPager(
            state = state,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(0.6f)
                .clip(RoundedCornerShape(corner))
                .border(1.dp, EINK_INK.copy(alpha = 0.12f), RoundedCornerShape(corner)),
        ) { page ->
            val card = cards[page]
            // index is 1-based for display. onPrev is null on the first page and onNext is null on
            // the last, and KeyBar uses that null to hide and disable the key. With 3 cards, page
            // 2 gets only onPrev.
            EinkCardFrame(
                card = card,
                setTitle = setTitle,
                index = page + 1,
                total = cards.size,
                onPrev = if (page > 0) ({ scope.launch { state.animateScrollToPage(page - 1) } }) else null,
                onNext = if (page < cards.size - 1) ({ scope.launch { state.animateScrollToPage(page + 1) } }) else null,
                onAudio = {
                    val url = cards[page].audioUrl
                    if (!url.isNullOrEmpty()) {
                        // Haptic feedback and playback happen only when the page has a non-empty
                        // audioUrl. Otherwise the tap does nothing, although KeyBar shows the key
                        // only in that case anyway.
                        Haptic.light(view)
                        audioPlayer.play(url)
                    }
                },
            )
        }

        // The swipe hint and live counter appear only when there is somewhere to swipe. The
        // counter adds 1 to the zero-based currentPage.
        if (cards.size > 1) {
            Text(
                text = "左右滑动或点按底部切换 · ${state.currentPage + 1}/${cards.size}",
                color = stone,
                fontSize = 11.sp,
            )
        }
    }
}

/**
 * The range check lets callers pass page - 1 or page + 1 without bounds checks of their own. Both
 * null and empty formula URLs are skipped.
 */
private fun prefetchFormula(cards: List<Card>, page: Int) {
    if (page !in cards.indices) return
    cards[page].formulaUrl
        ?.takeIf { it.isNotEmpty() }
        ?.let { prefetchEpdImage(it) }
}

// ─── 单张卡：白底黑字，状态条 / 标题条 / 卡内容 / 键位栏 ───
@Composable
private fun EinkCardFrame(
    card: Card,
    setTitle: String,
    index: Int,
    total: Int,
    onPrev: (() -> Unit)?,
    onNext: (() -> Unit)?,
    onAudio: () -> Unit,
) {
    // The three fixed strips total 36 + 40 + 44 = 120dp, and the weighted CardFace takes the rest.
    // On a 500dp page that leaves 380dp.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(EINK_PAPER),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // ① 状态条（高 36）
        StatusBar(setTitle = setTitle)
        // ② 题卡条（y=36 起，高 40）
        TitleBar(index = index, total = total)
        // ③ 卡内容区（占用剩余空间）
        CardFace(
            card = card,
            index = index,
            total = total,
            modifier = Modifier.weight(1f),
        )
        // ④ 底部键位栏（高 44，含顶部分隔线）
        KeyBar(
            index = index, total = total,
            hasAudio = !card.audioUrl.isNullOrEmpty(),
            onPrev = onPrev, onNext = onNext, onAudio = onAudio,
        )
    }
}

@Composable
private fun StatusBar(setTitle: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(36.dp)
            .hairlineBottom()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The clock and battery readings are fixed strings and are not read from the device.
        Text(
            text = "8:00 周一",
            color = EINK_INK,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
        // weight(1f) gives the set title all the space left between the two fixed texts, centred
        // on one line with an ellipsis.
        Text(
            text = setTitle,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Center,
            color = EINK_INK,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        Text(
            text = "100%",
            color = EINK_INK,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
private fun TitleBar(index: Int, total: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .hairlineBottom()
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted heading pushes the index/total counter to the right edge.
        Text(
            text = "认识一下",
            modifier = Modifier.weight(1f),
            color = EINK_INK,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
        )
        Text(
            text = "$index / $total",
            color = EINK_MID,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
private fun CardFace(
    card: Card,
    index: Int,
    total: Int,
    modifier: Modifier = Modifier,
) {
    // Content is centred vertically in the space left over. Each optional block carries its own
    // top padding, so a block that is absent leaves no gap behind.
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(horizontal = 24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The front text is capped at three lines and then ellipsised.
        Text(
            text = card.front,
            color = EINK_INK,
            fontSize = 26.sp,
            fontWeight = FontWeight.Black,
            fontFamily = FontFamily.Serif,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 3,
        )
        if (!card.phonetic.isNullOrEmpty()) {
            Text(
                text = card.phonetic,
                color = EINK_MID,
                fontSize = 13.sp,
                fontStyle = FontStyle.Italic,
                modifier = Modifier.padding(top = 8.dp),
            )
        }
        if (!card.back.isNullOrEmpty()) {
            Text(
                text = card.back,
                color = EINK_INK,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 16.dp),
            )
        }
        if (!card.formulaUrl.isNullOrEmpty()) {
            // The image is composed under the same non-empty formulaUrl condition that
            // prefetchFormula uses, so prefetched URLs match the images that are shown.
            FormulaEpdImage(
                path = card.formulaUrl,
                fallbackText = card.formulaText,
                modifier = Modifier.padding(top = 14.dp),
            )
        }
        // The block appears if either field is present, and each field is checked again inside, so
        // a card with only mixHint shows just that section.
        if (!card.example.isNullOrEmpty() || !card.mixHint.isNullOrEmpty()) {
            ExampleBlock(card = card, modifier = Modifier.padding(top = 18.dp))
        }
        Text(
            text = "记住它，等会儿会考你哦",
            color = EINK_MID,
            fontSize = 10.sp,
            modifier = Modifier.padding(top = 20.dp),
        )
    }
}

@Composable
private fun ExampleBlock(card: Card, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A 1dp box carries a dashed separator drawn at y = 0.5, with 4px dashes and 3px gaps. The
        // gap below it comes from the inner column's 14dp top padding.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .drawBehind {
                    drawLine(
                        color = EINK_MID,
                        start = Offset(0f, 0.5f),
                        end = Offset(size.width, 0.5f),
                        strokeWidth = 1f,
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(4f, 3f), 0f),
                    )
                }
                .padding(bottom = 14.dp),
        )
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(top = 14.dp),
        ) {
            if (!card.example.isNullOrEmpty()) {
                Text(
                    text = "例：\n${card.example}",
                    color = EINK_INK,
                    fontSize = 11.sp,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Start,
                )
            }
            if (!card.mixHint.isNullOrEmpty()) {
                Text(
                    text = "易混：\n${card.mixHint}",
                    color = EINK_INK,
                    fontSize = 11.sp,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Start,
                )
            }
        }
    }
}

@Composable
private fun KeyBar(
    index: Int, total: Int, hasAudio: Boolean,
    onPrev: (() -> Unit)?, onNext: (() -> Unit)?, onAudio: () -> Unit,
) {
    // The three children share the width equally by weight, so each key takes a third of the row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(44.dp)
            .hairlineTop(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // On the first page the label is empty and onClick is null. The slot still keeps its third
        // of the width, which holds the centre key in the middle.
        KeySlot(
            label = if (onPrev != null) "◂ 上一张" else "",
            onClick = onPrev,
            modifier = Modifier.weight(1f),
        )
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.Center,
        ) {
            // hasAudio comes from the same audioUrl check that onAudio repeats. Without audio, the
            // centre slot shows the page counter instead.
            if (hasAudio) {
                Text(
                    text = "♪ 朗读",
                    modifier = Modifier.clickableNoRipple(onClick = onAudio),
                    color = EINK_INK,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            } else {
                Text(
                    text = "$index/$total",
                    color = EINK_MID,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        KeySlot(
            label = if (onNext != null) "下一张 ▸" else "",
            onClick = onNext,
            modifier = Modifier.weight(1f),
        )
    }
}

@Composable
private fun KeySlot(label: String, onClick: (() -> Unit)?, modifier: Modifier = Modifier) {
    // The clickable modifier is added only for a non-null handler, and it covers the whole
    // weighted box rather than just the text.
    Box(
        modifier = modifier.then(
            if (onClick != null) Modifier.clickableNoRipple(onClick = onClick) else Modifier
        ),
        contentAlignment = Alignment.Center,
    ) {
        if (label.isNotEmpty()) {
            Text(
                text = label,
                color = EINK_INK,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

// ─── drawBehind 画横线 ───
private fun Modifier.hairlineBottom(): Modifier = drawBehind {
    // The line is drawn at y = size.height, centred on the bottom edge, so half of the 1px stroke
    // falls just past the strip's bounds.
    drawLine(
        color = EINK_INK,
        start = Offset(0f, size.height),
        end = Offset(size.width, size.height),
        strokeWidth = 1f,
    )
}

/**
 * This is the top-edge counterpart, used by KeyBar to separate the key row from the card face
 * above.
 */
private fun Modifier.hairlineTop(): Modifier = drawBehind {
    drawLine(
        color = EINK_INK,
        start = Offset(0f, 0f),
        end = Offset(size.width, 0f),
        strokeWidth = 1f,
    )
}
