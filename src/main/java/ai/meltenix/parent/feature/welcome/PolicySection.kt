/*
 * One headed block of text in a PolicyDoc's sections list.
 */
package ai.meltenix.parent.feature.welcome

data class PolicySection(val heading: String, val body: String)
