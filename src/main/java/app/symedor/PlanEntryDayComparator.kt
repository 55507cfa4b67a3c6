/*
 * Orders plan entries by their day value, ascending, using compareValues.
 */
package app.symedor

class PlanEntryDayComparator : Comparator<PlanEntry> {
    override fun compare(a: PlanEntry, b: PlanEntry): Int = compareValues(a.day, b.day)
}
