/*
 * Renders the recipe step picked by a shared step index, with Back and Next buttons that move that
 * index within the recipe's step list. The recipe and the index are state objects passed in from
 * outside, so a button press here updates them and recomposes with the new step text.
 */
package app.symedor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun CookScreenStepContent(
    lang: Lang,
    recipe: androidx.compose.runtime.MutableState<RecipeDetail?>,
    step: androidx.compose.runtime.MutableState<Int>,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Falls back to the "no steps" text when the current step index is missing.
        val body = recipe.value?.steps?.getOrNull(step.value) ?: tr(lang, "No steps in this recipe.", "这道菜没有步骤。")
        Text(body, color = Ink, fontSize = 15.sp, lineHeight = 24.sp)
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Back is disabled at index 0, and its click checks again, so the index never goes
            // below zero.
            OutlinedButton(
                onClick = {
                    if (step.value > 0) step.value = step.value - 1
                },
                enabled = step.value > 0,
            ) {
                Text(tr(lang, "Back", "上一步"))
            }
            // Next stays enabled and only advances while another step exists: with 3 steps, index
            // 2 stays at 2 because 3 < 3 fails. A missing recipe gives max 1, so index 0 stays
            // put.
            Button(
                onClick = {
                    val max = (recipe.value?.steps?.size ?: 1)
                    if (step.value + 1 < max) step.value = step.value + 1
                },
            ) {
                Text(tr(lang, "Next step", "下一步"))
            }
        }
    }
}
