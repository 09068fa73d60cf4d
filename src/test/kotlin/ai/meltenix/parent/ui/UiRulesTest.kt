/*
 * Pins the text and colour helpers on plain JVM values: grade labels, with a digit fallback past 6
 * and 未设置 for null, subject and role labels, ISO time parsing with Z or an offset, null for input
 * that is not a time, short dates, and each card style's text colour.
 */
package ai.meltenix.parent.ui

import ai.meltenix.parent.ui.components.MzCardStyle
import ai.meltenix.parent.ui.components.foreground
import ai.meltenix.parent.ui.theme.Ink
import ai.meltenix.parent.ui.theme.Paper
import ai.meltenix.parent.util.MzText
import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The formatting and colour rules that screens show as they are. */
class UiRulesTest {
    @Test
    fun gradeAndLabels() {
        assertEquals("一年级", MzText.gradeLabel(1))
        assertEquals("六年级", MzText.gradeLabel(6))
        assertEquals("7年级", MzText.gradeLabel(7))
        assertEquals("未设置", MzText.gradeLabel(null))
        assertEquals("综合", MzText.subjectLabel("art"))
        assertEquals("观察者", MzText.roleLabel("member"))
    }

    @Test
    fun isoTimesWithZoneOrOffsetAndBadInput() {
        val at = Instant.parse("2025-03-05T13:00:00Z")
        assertEquals(at, MzText.parseISO("2025-03-05T13:00:00Z"))
        // 21:00 at +08:00 is the same instant as 13:00Z.
        assertEquals(at, MzText.parseISO("2025-03-05T21:00:00+08:00"))
        assertNull(MzText.parseISO("昨天"))
        assertNull(MzText.localHourMinute(""))
        assertEquals("3/5", MzText.shortDate("2025-03-05"))
        // Input that is not yyyy-MM-dd comes back unchanged.
        assertEquals("2025/03", MzText.shortDate("2025/03"))
    }

    @Test
    fun cardForegroundKeepsTextReadable() {
        assertEquals(Ink, MzCardStyle.White.foreground)
        assertEquals(Ink, MzCardStyle.Mist.foreground)
        assertEquals(Paper, MzCardStyle.Ink.foreground)
        assertEquals(Paper, MzCardStyle.Vermilion.foreground)
    }
}
