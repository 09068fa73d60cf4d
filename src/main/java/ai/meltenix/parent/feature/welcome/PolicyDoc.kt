/*
 * A policy document: its title, updated text and a list of sections.
 */
package ai.meltenix.parent.feature.welcome

data class PolicyDoc(val title: String, val updated: String, val sections: List<PolicySection>)
