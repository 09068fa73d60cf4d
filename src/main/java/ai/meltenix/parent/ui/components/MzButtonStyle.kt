/*
 * Defines five button style constants, from Ink through VermilionOutline.
 */
package ai.meltenix.parent.ui.components

enum class MzButtonStyle { Ink, Vermilion, Mist, Outline, VermilionOutline }
