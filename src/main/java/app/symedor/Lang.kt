/*
 * A two-value language enum, so a when over it needs only the EN and ZH branches.
 */
package app.symedor

enum class Lang { EN, ZH }
