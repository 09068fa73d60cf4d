/*
 * Four card style constants, each mapped to colors in MzCard.
 */
package ai.meltenix.parent.ui.components

enum class MzCardStyle { White, Ink, Mist, Vermilion }
