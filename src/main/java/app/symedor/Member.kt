/*
 * Holds one member's user id, name, email and role; unlike Account, it has no household fields.
 */
package app.symedor

data class Member(val userId: String, val name: String, val email: String, val role: String)
