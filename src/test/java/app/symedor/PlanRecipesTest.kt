/*
 * Checks the plan and recipes tabs through the UI with the seeded data. It covers the plan's row
 * text and day order, cook mode's step buttons and its keep-screen-on flag, recipe cards and
 * detail lines, and the error shown when the recipes load fails.
 */
package app.symedor

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class PlanRecipesTest : AppTest() {
    @Test
    fun planShowsItsEntriesInDayOrder() = runComposeUiTest {
        signIn()
        // Plan is the first tab, so its rows show right after sign-in.
        waitFor(" min", substring = true)
        val rows = onAllNodesWithText(" min", substring = true).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].joinToString() }
        assertEquals(listOf(
            "Mon · dinner · Pancakes · 25 min · veg",
            "Tue · lunch · Tomato and egg stir-fry · 15 min · veg",
            "Wed · dinner · Chicken noodle soup · 40 min",
        ), rows)
    }

    @Test
    fun cookModeStepsBothWaysAndKeepsTheScreenOnWhileItShows() = runComposeUiTest {
        val view = signIn()!!.composeView!!
        // tab clicks the plan row and waits for the first step.
        tab("Mon · dinner · Pancakes · 25 min · veg", "Whisk the flour")
        assertEquals(true, view.keepScreenOn)
        // Back is disabled on the first step.
        onNodeWithText("Back").assertIsNotEnabled()
        onNodeWithText("Next step").performClick()
        waitFor("Rest the batter", substring = true)
        onNodeWithText("Back").assertIsEnabled()
        onNodeWithText("Next step").performClick()
        waitFor("Fry thin pancakes", substring = true)
        // Next step on the last step keeps showing it.
        onNodeWithText("Next step").performClick()
        waitFor("Fry thin pancakes", substring = true)
        onNodeWithText("Back").performClick()
        waitFor("Rest the batter", substring = true)
        tab("Back to plan", "Tue · lunch")
        // Leaving cook mode turns the flag off again.
        assertEquals(false, view.keepScreenOn)
    }

    @Test
    fun recipeCardsShowTheirFactsAndOpenTheRecipe() = runComposeUiTest {
        signIn()
        tab("Recipes", "Pancakes")
        // Card line: minutes, servings, ingredient count, then "veg" for vegetarian recipes; the
        // allergens show on a separate line.
        waitFor("25 min · 4 servings · 4 ingredients · veg")
        waitFor("gluten, egg, milk")
        waitFor("40 min · 4 servings · 3 ingredients")
        onNodeWithText("Pancakes").performClick()
        // Api.recipe's quantities: a whole number, 1.5, a missing unit and a null qty.
        for (line in listOf("2 cup flour", "3 eggs", "1.5 cup milk", "salt", "3. Fry thin pancakes in a hot pan.")) waitFor(line)
        tab("Back to recipes", "Chicken noodle soup")
    }

    @Test
    fun aFailedRecipesLoadShowsItsError() = runComposeUiTest {
        signIn()
        server.stop()
        // The stopped server's connection error appears as the recipes screen's message.
        tab("Recipes", "Connection refused")
    }
}
