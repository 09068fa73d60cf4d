/*
 * Turns learner counts and source keys into display text.
 */
package ai.meltenix.parent.feature.library

/** 学习人数与来源标签的显示格式。 */
object LibraryFormat {
    /**
     * For example, 9999 gives "9999", 30000 gives "3 万" and 25000 gives "2.5 万".
     */
    fun learners(n: Int): String = if (n < 10000) n.toString() else run {
        val v = n / 10000.0
        if (v % 1.0 == 0.0) "${v.toInt()} 万" else "%.1f 万".format(v)
    }

    fun source(source: String?): String = when (source) {
        "official" -> "官方"
        "magic" -> "妙笔"
        "manual" -> "自建"
        "import" -> "导入"
        else -> "官方"
    }
}
