/*
 * Holds a user's id, name, email, household name and id, and role as plain strings compared by
 * value.
 */
package app.symedor

data class Account(
    val userId: String,
    val name: String,
    val email: String,
    val household: String,
    val householdId: String,
    val role: String,
)
