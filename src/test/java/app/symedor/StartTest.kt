package app.symedor

import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.runComposeUiTest
import java.io.File
import javax.imageio.ImageIO
import org.junit.Test

/** The start: `mvn -B test -Dtest=StartTest` launches the app against the stand-in and draws it to target/start.png. */
@OptIn(ExperimentalTestApi::class)
class StartTest : AppTest() {
    @Test
    fun startShowsSignIn() = runComposeUiTest {
        launch()
        onNodeWithText("Sign in").assertExists()
        val png = File("target/start.png")
        ImageIO.write(onRoot().captureToImage().toAwtImage(), "png", png)
        println("App server stand-in at ${server.base}; sign in as mei@example.com / mei-pass; screen in $png")
    }
}
