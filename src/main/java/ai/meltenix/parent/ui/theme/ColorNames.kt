package ai.meltenix.parent.ui.theme

// The lower-case names most screens import; the same values as Color.kt.
val ink = Ink
val ink25 = Ink25
val ink55 = Ink55
val inkBorder = InkBorder
val mist = Mist
val paper = Paper
val screen = Screen
val stone = Stone
val vermilion = Vermilion
val white = White
