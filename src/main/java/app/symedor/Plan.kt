/*
 * Groups PlanEntry rows under a weekStart string, and the entries keep the order they were given
 * in.
 */
package app.symedor

data class Plan(val weekStart: String, val entries: List<PlanEntry>)
