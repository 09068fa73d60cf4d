/*
 * Sets the text styles for the Material 3 type roles: headline and title roles use serif, while
 * body and label roles use sans-serif. Each line height is 1.4 times its font size, so the 31sp
 * headline gets 43.4sp. Roles left unset keep Material's defaults. MozhiTheme passes
 * MozhiTypography to MaterialTheme. MzNumberStyle builds a separate style for large numbers from
 * an integer sp size: tabular figures keep each digit the same width as values change, the line
 * height is a tight 1.05 times the size (40 gives 42sp), and TextMotion.Animated suits text that
 * moves or scales.
 */
package ai.meltenix.parent.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextMotion
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

/**
 * This is the platform's generic serif family, not a bundled font, so the actual typeface depends
 * on the device.
 */
private val Serif = FontFamily.Serif // 衬线(宋体)
/**
 * This generic sans-serif family serves the body and label roles and MzNumberStyle.
 */
private val Sans = FontFamily.SansSerif // 无衬线(黑体)

// M3 文字角色映射到页面语言:宋体=标题;黑体=正文/标签/数字。
val MozhiTypography =
    Typography(
        // 31sp Bold 衬线
        headlineLarge =
            TextStyle(
                fontFamily = Serif,
                fontWeight = FontWeight.Bold,
                fontSize = 31.sp,
                lineHeight = 31.sp * 1.4f,
            ),
        // 27sp Bold 衬线
        headlineMedium =
            TextStyle(
                fontFamily = Serif,
                fontWeight = FontWeight.Bold,
                fontSize = 27.sp,
                lineHeight = 27.sp * 1.4f,
            ),
        // 18sp SemiBold 衬线
        titleMedium =
            TextStyle(
                fontFamily = Serif,
                fontWeight = FontWeight.SemiBold,
                fontSize = 18.sp,
                lineHeight = 18.sp * 1.4f,
            ),
        // 15sp Medium 黑体
        bodyMedium =
            TextStyle(
                fontFamily = Sans,
                fontWeight = FontWeight.Medium,
                fontSize = 15.sp,
                lineHeight = 15.sp * 1.4f,
            ),
        // 13sp Normal 黑体
        bodySmall =
            TextStyle(
                fontFamily = Sans,
                fontWeight = FontWeight.Normal,
                fontSize = 13.sp,
                lineHeight = 13.sp * 1.4f,
            ),
        // 16sp Bold 黑体
        labelLarge =
            TextStyle(
                fontFamily = Sans,
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp,
                lineHeight = 16.sp * 1.4f,
            ),
        // 11sp Medium +0.18em 字距 黑体
        labelSmall =
            TextStyle(
                fontFamily = Sans,
                fontWeight = FontWeight.Medium,
                fontSize = 11.sp,
                letterSpacing = 0.18.em,
                lineHeight = 11.sp * 1.4f,
            ),
    )

/**
 * 大号数字样式(黑体,默认 Bold)。tnum = 等宽数字,
 * textMotion Animated = 适配会做动画的文字。
 */
fun MzNumberStyle(size: Int, weight: FontWeight = FontWeight.Bold): TextStyle =
    TextStyle(
        fontFamily = Sans,
        fontWeight = weight,
        fontSize = size.sp,
        fontFeatureSettings = "tnum",
        lineHeight = size.sp * 1.05f,
        textMotion = TextMotion.Animated,
    )
