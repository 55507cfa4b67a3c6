/*
 * Picks English or Chinese text by language and labels member roles.
 */
package app.symedor

fun tr(lang: Lang, en: String, zh: String): String = if (lang == Lang.ZH) zh else en

/**
 * A role outside the four known ones shows as its raw string.
 */
fun roleLabel(lang: Lang, role: String): String = when (role) {
    "owner" -> tr(lang, "Owner", "户主")
    "member" -> tr(lang, "Member", "成员")
    "child" -> tr(lang, "Child", "孩子")
    "viewer" -> tr(lang, "Viewer", "只读")
    else -> role
}
