/*
 * Calls Api directly, without any UI, against the ApiServer that AppTest starts. Each test signs
 * in and fills Api's state, then stops or restarts the server to see how Api answers. The cases
 * cover which reads the saved copy answers offline, how queued checks merge and flush, what
 * message an empty error body gets, and when the 401 callback fires.
 */
package app.symedor

import com.sun.net.httpserver.HttpServer
import java.io.IOException
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/** Api's rules: the offline mirror, the write queue, error messages and the 401 callback. */
class ApiTest : AppTest() {
    @Before
    fun initApi() = Api.init(RuntimeEnvironment.getApplication())

    /**
     * runBlocking lets assertThrows run a suspend call; the thrown exception is returned for
     * further checks.
     */
    private fun <T : Throwable> fails(type: Class<T>, call: suspend () -> Unit): T = assertThrows(type) { runBlocking { call() } }

    private suspend fun login() = Api.login("mei@example.com", "mei-pass")

    @Test
    fun theCacheAnswersOnlyGetsOfPlansListsAndRecipesAndMarksOffline() = runBlocking {
        val token = login()
        // Fills the saved copy before the server stops. Api.me is called too, yet it still fails
        // offline below.
        Api.plan(token, week); Api.list(token, week); Api.recipes(token); Api.recipe(token, "r1"); Api.me(token)
        server.stop()
        assertEquals(3, Api.plan(token, week).entries.size)
        assertTrue(Api.offline)
        assertEquals(3, Api.list(token, week).items.size)
        assertEquals(3, Api.recipes(token).size)
        assertEquals("Pancakes", Api.recipe(token, "r1").title)
        // r2 was never fetched, so there is nothing saved to answer with.
        fails(IOException::class.java) { Api.recipe(token, "r2") }
        fails(IOException::class.java) { Api.me(token) }
        fails(IOException::class.java) { Api.addListItem(token, week, "Rice") }
        Unit
    }

    @Test
    fun theQueueKeepsTheLastWritePerItemAndAFlushStopsAtANetworkFailure() = runBlocking {
        val token = login()
        Api.list(token, week)
        server.stop()
        // An offline setChecked returns false and queues the write, even for an unknown item id.
        assertFalse(Api.setChecked(token, week, "i1", true))
        Api.setChecked(token, week, "gone", true)
        Api.setChecked(token, week, "i2", true)
        Api.setChecked(token, week, "i1", false)
        // Four writes on three ids: the two writes for i1 collapse to the last one (false),
        // leaving 3.
        assertEquals(3, Api.pendingCount())
        Api.flushPending(token)
        // With the server down, the flush sends nothing and the queue keeps all 3.
        assertEquals(3, Api.pendingCount())
        // The saved list already reflects the queued checks: i1 false, i2 true, and the third item
        // stays checked.
        assertEquals(listOf(false, true, true), Api.list(token, week).items.map { it.checked })
        server.start()
        Api.flushPending(login()) // the server answers 404 for "gone", which settles it
        assertEquals(0, Api.pendingCount())
        assertEquals(listOf(false, true, true), serverList().map { it.checked })
    }

    @Test
    fun anErrorWithNoMessageReadsNetworkError() {
        val raw = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Answers 500 with no body for any path.
        raw.createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
        raw.start()
        // Points Api at this server instead of the shared one for this test only.
        System.setProperty("symedor.api", "http://127.0.0.1:${raw.address.port}")
        val e = fails(ApiException::class.java) { Api.login("mei@example.com", "mei-pass") }
        raw.stop(0)
        assertEquals(500 to "Network error", e.code to e.message)
    }

    @Test
    fun onUnauthorizedFiresOnlyForCallsSentWithAToken() {
        var fired = 0
        Api.onUnauthorized = { fired++ }
        // The failed login had no token, so the callback must not fire.
        assertEquals(401, fails(ApiException::class.java) { Api.login("mei@example.com", "wrong") }.code)
        assertEquals(0, fired)
        // A call made with a token that the server rejects with 401 fires the callback exactly
        // once.
        fails(ApiException::class.java) { Api.me("stale") }
        assertEquals(1, fired)
    }
}
