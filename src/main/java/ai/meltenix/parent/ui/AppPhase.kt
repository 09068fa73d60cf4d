/*
 * Lists the root screens the app can show, starting from Loading.
 */
package ai.meltenix.parent.ui

enum class AppPhase { Loading, Welcome, Setup, Main }
