/*
 * Turns stored codes, grade numbers and ISO timestamps into Chinese display text; every function
 * is a lookup or parse that falls back to a default string, the raw input or null instead of
 * throwing.
 */
package ai.meltenix.parent.util

import java.time.Instant
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** 标签中文，避免 UI 暴露英文枚举。 */
object MzText {
  fun gradeLabel(grade: Int?): String {
    if (grade == null) return "未设置"
    val cn = listOf("一", "二", "三", "四", "五", "六")
    // Grades 1 to 6 use Chinese numerals, so 3 gives 三年级, while 7 or 0 keep the digit, as in 7年级.
    return if (grade in 1..cn.size) "${cn[grade - 1]}年级" else "${grade}年级"
  }

  fun textbookLabel(textbook: String?) = when (textbook) {
    "pep" -> "人教版"
    "bnu" -> "北师大版"
    "oxford" -> "牛津版"
    else -> "未设置"
  }

  fun focusLabel(focus: String) = when (focus) {
    "english_words" -> "英语单词"
    "poetry" -> "古诗文"
    "math" -> "数学口算"
    "classics" -> "国学常识"
    else -> focus
  }

  fun subjectLabel(subject: String?) = when (subject) {
    "english" -> "英语"
    "chinese" -> "语文"
    "math" -> "数学"
    "classics" -> "课外"
    else -> "综合"
  }

  fun sourceLabel(source: String?) = when (source) {
    "magic" -> "妙笔"
    "official" -> "官方"
    "manual" -> "手动"
    "import" -> "导入"
    else -> ""
  }

  /**
   * Any role other than owner, including unknown values, is shown as the observer label.
   */
  fun roleLabel(role: String) = if (role == "owner") "主理人" else "观察者"

  fun segmentLabel(segment: String?) = when (segment) {
    "k12" -> "K12教育"
    "adult" -> "成人"
    "college" -> "大学"
    else -> ""
  }

  fun isoToLocalHHmm(iso: String?): String? {
    val d = parseISO(iso) ?: return null
    return d.atZone(ZoneId.systemDefault()).format(HH_MM)
  }

  /** 当地时区 `HH:mm`。 */
  fun localHourMinute(iso: String?): String? = isoToLocalHHmm(iso)

  fun localDateTime(iso: String?): String? {
    val d = parseISO(iso) ?: return null
    return d.atZone(ZoneId.systemDefault()).format(MONTH_DAY_TIME)
  }

  // `DateTimeFormatter` 线程安全且可复用，避免每次反复 `ofPattern`。
  private val HH_MM = DateTimeFormatter.ofPattern("HH:mm")
  private val MONTH_DAY_TIME = DateTimeFormatter.ofPattern("M月d日 HH:mm")

  fun parseISO(iso: String?): Instant? {
    if (iso.isNullOrEmpty()) return null
    // Tries Instant.parse first, then an offset date-time parse; if both throw, the result is
    // null.
    return runCatching { Instant.parse(iso) }.getOrNull()
      ?: runCatching { OffsetDateTime.parse(iso, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant() }.getOrNull()
  }

  /**
   * Reformats a year-month-day string, so a value ending in -03-05 becomes 3/5; input without
   * exactly three dash-separated parts, or with a non-numeric month or day, comes back unchanged.
   */
  fun shortDate(ymd: String): String {
    val p = ymd.split("-")
    if (p.size != 3) return ymd
    val m = p[1].toIntOrNull() ?: return ymd
    val d = p[2].toIntOrNull() ?: return ymd
    return "$m/$d"
  }
}
