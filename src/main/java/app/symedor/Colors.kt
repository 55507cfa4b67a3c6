/*
 * Palette the screens share: Ink text, Muted secondary text, Accent errors and highlights, Surface
 * background.
 */
package app.symedor

import androidx.compose.ui.graphics.Color

val Ink = Color(0xFF1F2328)
val Muted = Color(0xFF6B7280)
val Accent = Color(0xFFC2410C)
val Line = Color(0xFFE5E7EB)
val Surface = Color(0xFFFFFFFF)
