/*
 * Shows a swipeable onboarding flow with one page per entry in onboardPages. Each page has a
 * circular glyph illustration, a fading caption, indicator dots and a primary button. The pager
 * state is the only record of the current page. The caption, the dots and the button label all
 * read currentPage from it, so swiping and tapping stay in step. The skip label calls onStart at
 * any time. The button calls onStart on the last page; on earlier pages it scrolls one page
 * forward in a coroutine scope tied to this composition.
 */
package ai.meltenix.parent.feature.welcome

import ai.meltenix.parent.ui.components.MzButtonStyle
import ai.meltenix.parent.ui.components.MzPrimaryButton
import ai.meltenix.parent.ui.components.MzScreen
import ai.meltenix.parent.ui.components.clickableNoRipple
import ai.meltenix.parent.ui.theme.ink
import ai.meltenix.parent.ui.theme.paper
import ai.meltenix.parent.ui.theme.stone

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidthIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import kotlinx.coroutines.launch

/**
 * Page content for the flow. Its size sets the pager's page count and the number of indicator
 * dots, and it decides which index counts as last. Adding or removing an entry needs no other
 * change. The embedded \n breaks each subtitle onto two lines.
 */
private val onboardPages: List<OnboardPage> = listOf(
    OnboardPage("墨", "如墨入纸 · 知识留痕", "孩子在 6 寸墨水屏上完成每日记忆\n无蓝光 · 无推送 · 无干扰"),
    OnboardPage("知", "每天 3 分钟 · 掌握全貌", "进度、易错点、学习曲线\n比家长群更值得看的每日摘要"),
    OnboardPage("✦", "AI 妙笔 · 一拍成卡", "拍下课本或作业\n自动生成卡片集并推送到孩子设备"),
)

@Composable
fun OnboardingScreen(onStart: () -> Unit) {
    // The page-count lambda reads the list size, so the pager has three pages here.
    val pager = rememberPagerState { onboardPages.size }
    val scope = rememberCoroutineScope()
    val page = pager.currentPage
    // With three pages, isLast is true only at index 2. It switches the button between advancing
    // and finishing.
    val isLast = page == onboardPages.size - 1

    MzScreen {
        Column(
            Modifier
                .fillMaxSize()
                .navigationBarsPadding()
                .padding(horizontal = 32.dp)
                .padding(bottom = 24.dp),
        ) {
            // 右上跳过
            Row(
                Modifier.fillMaxWidth().padding(top = 12.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top,
            ) {
                // clickableNoRipple comes before sizeIn and padding, so the whole box is tappable,
                // at least 44dp square around the small label, not just the text.
                Box(
                    Modifier
                        .clickableNoRipple(onClick = { onStart() })
                        .sizeIn(minWidth = 44.dp, minHeight = 44.dp)
                        .padding(8.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text("跳过", color = stone, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }

            // Pager 填满中段可用高度，把底部指示点/按钮推到底。
            HorizontalPager(
                state = pager,
                modifier = Modifier.weight(1f).fillMaxWidth(),
            ) { idx ->
                Column(
                    Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // 占位插画：圆环内衬圆，墨色字 40sp
                    Box(
                        Modifier
                            .size(200.dp)
                            .clip(CircleShape)
                            .background(
                                Brush.radialGradient(
                                    0f to Color.Transparent,
                                    0.62f to Color.Transparent,
                                    0.63f to ink.copy(alpha = 0.1f),
                                    1f to ink.copy(alpha = 0.1f),
                                ),
                                CircleShape,
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // The ring comes from the outer 200dp box's gradient. The default radius
                        // is half the box, 100dp, and the gradient stays transparent out to 62%,
                        // about 62dp. From 63% to the edge it is 10% ink, a band about 37dp wide.
                        // This 160dp box (radius 80dp) sits centred inside that circle.
                        Box(
                            modifier = Modifier.size(160.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            // This disc fades from paper at its centre to transparent at its 80dp
                            // edge. It overlaps the inner part of the ink band, between 63dp and
                            // 80dp, and softens it.
                            Box(
                                Modifier
                                    .size(160.dp)
                                    .clip(CircleShape)
                                    .background(
                                        Brush.radialGradient(listOf(paper, Color.Transparent)),
                                    ),
                            )
                            // Box stacks later children above earlier ones, so the glyph is drawn
                            // over the paper disc.
                            Text(
                                onboardPages[idx].glyph,
                                color = ink,
                                fontSize = 40.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                }
            }

            // The caption sits outside the pager and is keyed on currentPage. It does not slide
            // with the pages; togetherWith fades the old caption out while the new one fades in.
            AnimatedContent(
                targetState = page,
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "onboardCaption",
            ) { idx ->
                val onboardPage = onboardPages[idx]
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(
                        onboardPage.title,
                        color = ink,
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(14.dp))
                    // requiredWidthIn ignores the incoming constraints. The subtitle keeps at
                    // least 240dp of width even when its parent offers less.
                    Text(
                        onboardPage.subtitle,
                        color = stone,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 24.sp,
                        modifier = Modifier.requiredWidthIn(min = 240.dp),
                    )
                }
            }

            Spacer(Modifier.height(32.dp))
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
            ) {
                // Draws one dot per page. Each animateDpAsState call takes its slot by loop
                // position, and the list size is fixed, so each dot keeps its own animation. On
                // page 1, dot 1 grows from 6dp to 20dp while dot 0 shrinks back to 6dp. The 3dp
                // corners on a 6dp height give pill-shaped ends.
                for (i in onboardPages.indices) {
                    val dotWidth by animateDpAsState(
                        if (i == page) 20.dp else 6.dp,
                        label = "onboardDotWidth",
                    )
                    Box(
                        Modifier
                            .width(dotWidth).height(6.dp)
                            .clip(RoundedCornerShape(3.dp))
                            .background(if (i == page) ink else ink.copy(alpha = 0.2f)),
                    )
                }
            }

            Spacer(Modifier.height(20.dp))
            // The click lambda uses the page value from the latest composition. When isLast is
            // false, page + 1 is at most 2 and stays in range. For example, tapping on page 0
            // animates to page 1, and on page 2 it calls onStart instead of scrolling.
            MzPrimaryButton(
                text = if (isLast) "开始使用" else "下一步",
                style = MzButtonStyle.Ink,
                onClick = {
                    if (isLast) onStart()
                    else scope.launch { pager.animateScrollToPage(page + 1) }
                },
            )
        }
    }
}
