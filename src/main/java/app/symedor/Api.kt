/*
 * A singleton JSON-over-HTTP client for a household meal-planning service that handles login,
 * account, weekly plans, shopping lists, household members, invites and recipes. Every public
 * fetch or write runs on Dispatchers.IO and goes through call, which returns the status and body
 * text and leaves error handling to the caller, which throws ApiException on any non-2xx status.
 * Successful GETs of plan, list and recipe paths are cached in SharedPreferences, and a cached
 * body is served as a 200 when the network fails. Check toggles that fail offline are queued and
 * coalesced, then replayed by flushPending, which list runs before every read. init must be called
 * first: until then prefs is null, so caching and queueing do nothing and pendingCount returns 0.
 */
package app.symedor

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

object Api {
    const val BASE = "https://api.service.example/api/v1"
    /** The server's address: the system property symedor.api where it is set, else BASE. */
    private val base get() = System.getProperty("symedor.api") ?: BASE

    /** Invoked when an authenticated request gets 401. */
    @Volatile var onUnauthorized: (() -> Unit)? = null

    // Offline mirror: /plans, /lists and /recipes GETs cache the last-good body and fall back to it
    // when the request fails; list check/uncheck writes queue locally and replay once the network returns.
    @Volatile var offline = false
    /**
     * Null until init. Every helper reaches it through safe calls, so before init they skip their
     * writes and read nothing.
     */
    private var prefs: android.content.SharedPreferences? = null
    fun init(context: android.content.Context) {
        prefs = context.getSharedPreferences("symedor_offline", android.content.Context.MODE_PRIVATE)
    }
    /**
     * This is a plain substring test: "/plans/W1" and "/recipes/abc" match, while "/me" and
     * "/households/…" never do, so account and member data have no offline fallback.
     */
    private fun cacheable(path: String) = path.contains("/plans/") || path.contains("/lists/") || path.contains("/recipes")
    /**
     * Each path gets its own key, so every week's list and every recipe id is cached separately.
     */
    private fun cachePut(path: String, body: String) { if (cacheable(path)) prefs?.edit()?.putString("cache:$path", body)?.apply() }
    private fun cacheGet(path: String): String? = if (cacheable(path)) prefs?.getString("cache:$path", null) else null

    /**
     * HTTP error statuses come back as a normal result. Only IOException takes the cache path or
     * is rethrown.
     */
    private fun call(method: String, path: String, body: String? = null, token: String? = null): Pair<Int, String> {
        try {
            val c = (URL(base + path).openConnection() as HttpURLConnection).apply {
                requestMethod = method
                // Explicit timeouts so a stalled request fails instead of hanging.
                connectTimeout = 15000
                readTimeout = 40000
                // Headers are set before the body is written, because writing to outputStream
                // starts the request and later header changes are no longer allowed.
                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("Accept", "application/json")
                if (token != null) setRequestProperty("Authorization", "Bearer $token")
                if (body != null) { doOutput = true; outputStream.use { it.write(body.toByteArray()) } }
            }
            val code = c.responseCode
            // A 404 is read from errorStream. If that stream is null the text becomes "".
            val text = (if (code in 200..299) c.inputStream else c.errorStream)?.bufferedReader()?.use { it.readText() } ?: ""
            c.disconnect()
            // This only fires when a token was sent, so a wrong password at login surfaces as
            // ApiException and not as a session expiry.
            if (code == 401 && token != null) onUnauthorized?.invoke()
            // Only a 2xx GET replaces the cache, so an error body never overwrites the last good
            // copy.
            if (code in 200..299) { offline = false; if (method == "GET") cachePut(path, text) }
            return code to text
        } catch (e: java.io.IOException) {
            // The cached body is returned as a 200 so callers parse it exactly like a live
            // response. Any other method, or a GET with nothing cached, marks offline and
            // rethrows.
            if (method == "GET") cacheGet(path)?.let { offline = true; return 200 to it }
            offline = true
            throw e
        }
    }

    /**
     * This expects {"error":{"message":…}}. An empty, non-JSON or differently shaped body yields
     * "Network error".
     */
    private fun errorMessage(body: String) =
        try { JSONObject(body).getJSONObject("error").getString("message") } catch (_: Throwable) { "Network error" }

    /**
     * No token is sent here, so a 401 goes to the caller as ApiException and onUnauthorized is not
     * called.
     */
    suspend fun login(email: String, password: String): String = withContext(Dispatchers.IO) {
        val body = JSONObject().put("email", email).put("password", password).put("client", "android").toString()
        val (c, b) = call("POST", "/auth/login", body)
        if (c !in 200..299) throw ApiException(c, errorMessage(b))
        JSONObject(b).getString("accessToken")
    }

    suspend fun me(token: String): Account = withContext(Dispatchers.IO) {
        val (c, b) = call("GET", "/me", token = token)
        if (c !in 200..299) throw ApiException(c, errorMessage(b))
        // Both the user and household objects are required. A missing key makes getJSONObject or
        // getString throw.
        val j = JSONObject(b); val u = j.getJSONObject("user"); val h = j.getJSONObject("household")
        Account(u.getString("id"), u.getString("name"), u.getString("email"),
            h.getString("name"), h.getString("id"), h.getString("role"))
    }

    suspend fun plan(token: String, week: String): Plan = withContext(Dispatchers.IO) {
        val (c, b) = call("GET", "/plans/$week", token = token)
        if (c !in 200..299) throw ApiException(c, errorMessage(b))
        // A missing entries array gives an empty plan. Only vegetarian has a default; the other
        // fields must be present.
        val arr = JSONObject(b).optJSONArray("entries")
        val entries = mutableListOf<PlanEntry>()
        if (arr != null) for (i in 0 until arr.length()) {
            val e = arr.getJSONObject(i); val r = e.getJSONObject("recipe")
            entries.add(PlanEntry(e.getInt("day"), e.getString("slot"), e.getInt("servings"),
                r.getString("id"), r.getString("title"), r.getInt("timeMinutes"), r.optBoolean("vegetarian", false)))
        }
        Plan(week, entries)
    }

    // ---- Shopping list ----

    suspend fun list(token: String, week: String): ShoppingList = withContext(Dispatchers.IO) {
        // The queued toggles are sent first so that the list read next, and the cache it
        // refreshes, already reflect them.
        flushPending(token) // pull reconciles: push queued checks before reading
        val (c, b) = call("GET", "/lists/$week", token = token)
        if (c !in 200..299) throw ApiException(c, errorMessage(b))
        val arr = JSONObject(b).optJSONArray("items")
        val items = mutableListOf<Item>()
        if (arr != null) for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            // nameZh falls back to nameEn and aisle falls back to "pantry". The parts array only
            // contributes its length, which is 0 when absent.
            items.add(Item(o.getString("itemId"), o.getString("nameEn"),
                o.optString("nameZh", o.getString("nameEn")), o.optString("aisle", "pantry"),
                o.optString("displayEn", ""), o.optString("displayZh", ""),
                o.optJSONArray("parts")?.length() ?: 0, o.optBoolean("checked", false)))
        }
        ShoppingList(items)
    }

    /** Optimistic-write contract: true = synced, false = queued for later. */
    suspend fun setChecked(token: String, week: String, itemId: String, checked: Boolean): Boolean = withContext(Dispatchers.IO) {
        // Only a network IOException queues the toggle. A server-side rejection throws
        // ApiException to the caller and is never retried. PATCH is never served from the cache,
        // so call rethrows offline.
        val body = JSONObject().put("checked", checked).toString()
        try {
            val (c, b) = call("PATCH", "/lists/$week/items/${java.net.URLEncoder.encode(itemId, "UTF-8")}", body, token)
            if (c !in 200..299) throw ApiException(c, errorMessage(b))
            true
        } catch (e: java.io.IOException) {
            queueCheck(week, itemId, checked) // offline — queue for replay
            false
        }
    }

    // ---- Offline write queue ----

    private fun ops(): JSONArray = try { JSONArray(prefs?.getString("pending", "[]") ?: "[]") } catch (_: Exception) { JSONArray() }
    /**
     * A stored queue that fails to parse counts as empty, because ops() falls back to a new array.
     */
    fun pendingCount(): Int = ops().length()
    private fun saveOps(a: JSONArray) { prefs?.edit()?.putString("pending", a.toString())?.apply() }

    /** Coalesce per (week,itemId) — last write wins — and patch the cached list too, so an
     *  offline launch shows the toggle. */
    @Synchronized private fun queueCheck(week: String, itemId: String, checked: Boolean) {
        // Example: the queue holds [{w1,a,true},{w1,b,true}] and queueCheck(w1,a,false) runs. The
        // result is [{w1,b,true},{w1,a,false}], so the latest toggle moves to the end.
        val a = ops(); val kept = JSONArray()
        for (i in 0 until a.length()) { val o = a.optJSONObject(i) ?: continue
            if (o.optString("itemId") != itemId || o.optString("week") != week) kept.put(o) }
        kept.put(JSONObject().put("week", week).put("itemId", itemId).put("checked", checked))
        saveOps(kept)
        val path = "/lists/$week"
        // Patching the cached list means the GET fallback shows the toggle too. runCatching
        // ignores a malformed cached body, and the return@let stops early when it has no items
        // array.
        prefs?.getString("cache:$path", null)?.let { body ->
            runCatching {
                val j = JSONObject(body); val arr = j.optJSONArray("items") ?: return@let
                for (i in 0 until arr.length()) { val o = arr.optJSONObject(i); if (o != null && o.optString("itemId") == itemId) o.put("checked", checked) }
                prefs?.edit()?.putString("cache:$path", j.toString())?.apply()
            }
        }
    }

    /** Replay queued ops in order; stops at the first network failure so order survives. */
    suspend fun flushPending(token: String) {
        // The ops are replayed from this snapshot. The lock is taken only while trimming, so
        // toggles can be queued while requests are in flight.
        val a = ops(); if (a.length() == 0) return
        for (i in 0 until a.length()) {
            val o = a.optJSONObject(i) ?: continue
            try {
                // A 2xx, or a 4xx other than 401, counts as done. A 401 or 5xx throws, which ends
                // the replay before the trim, so the whole queue stays.
                val (c, b) = call("PATCH", "/lists/${o.optString("week")}/items/${java.net.URLEncoder.encode(o.optString("itemId"), "UTF-8")}",
                    JSONObject().put("checked", o.optBoolean("checked")).toString(), token)
                // A 4xx other than 401 refuses the op for good (an item deleted meanwhile), so it is
                // dropped; a 401 or a 5xx keeps the queue for a later flush.
                if (c == 401 || c >= 500) throw ApiException(c, errorMessage(b))
            } catch (_: java.io.IOException) { return }
        }
        // Only the replayed ops leave the queue, so a toggle queued during the replay stays.
        synchronized(this) {
            // Example: snapshot [A,B] while the queue becomes [A,B,C] during the replay; what
            // remains is [C]. If B was re-toggled to B' in the meantime, its string differs and it
            // is kept.
            val done = (0 until a.length()).map { a.opt(it).toString() }.toSet()
            val now = ops(); val left = JSONArray()
            for (i in 0 until now.length()) if (now.opt(i).toString() !in done) left.put(now.opt(i))
            saveOps(left)
        }
    }

    /** Add a free-text item to the shared list. */
    suspend fun addListItem(token: String, week: String, name: String) = withContext(Dispatchers.IO) {
        // Adding an item is never queued, so a network failure propagates from call to the caller.
        val (c, b) = call("POST", "/lists/$week/items", JSONObject().put("name", name).toString(), token)
        if (c !in 200..299) throw ApiException(c, errorMessage(b))
    }

    // ---- Members page ----

    suspend fun members(token: String, householdId: String): List<Member> = withContext(Dispatchers.IO) {
        // The households path is not cacheable, so this fails outright when offline.
        val (c, b) = call("GET", "/households/$householdId", token = token)
        if (c !in 200..299) throw ApiException(c, errorMessage(b))
        val arr = JSONObject(b).optJSONArray("members")
        val out = mutableListOf<Member>()
        if (arr != null) for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            // All four member fields are required. A missing one throws JSONException.
            out.add(Member(o.getString("userId"), o.getString("name"), o.getString("email"), o.getString("role")))
        }
        out
    }

    suspend fun setMemberRole(token: String, householdId: String, userId: String, role: String) = withContext(Dispatchers.IO) {
        val (c, b) = call("PATCH", "/households/$householdId/members/$userId",
            JSONObject().put("role", role).toString(), token)
        if (c !in 200..299) throw ApiException(c, errorMessage(b))
    }

    suspend fun removeMember(token: String, householdId: String, userId: String) = withContext(Dispatchers.IO) {
        val (c, b) = call("DELETE", "/households/$householdId/members/$userId", null, token)
        if (c !in 200..299) throw ApiException(c, errorMessage(b))
    }

    /** Creates a member invite and returns its join link. */
    suspend fun createInvite(token: String, householdId: String): String = withContext(Dispatchers.IO) {
        // Invites are always created with the member role.
        val (c, b) = call("POST", "/households/$householdId/invites",
            JSONObject().put("role", "member").toString(), token)
        if (c !in 200..299) throw ApiException(c, errorMessage(b))
        JSONObject(b).getString("url")
    }

    // ---- Recipes ----

    suspend fun recipes(token: String): List<RecipeSummary> = withContext(Dispatchers.IO) {
        val (c, b) = call("GET", "/recipes", token = token)
        if (c !in 200..299) throw ApiException(c, errorMessage(b))
        // A missing array gives an empty list. Time and servings default to 30 and 4 when absent.
        val arr = JSONObject(b).optJSONArray("recipes")
        val out = mutableListOf<RecipeSummary>()
        if (arr != null) for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            val allergens = mutableListOf<String>()
            val aArr = o.optJSONArray("allergens")
            if (aArr != null) for (a in 0 until aArr.length()) allergens.add(aArr.getString(a))
            out.add(RecipeSummary(o.getString("id"), o.getString("title"),
                o.optInt("timeMinutes", 30), o.optInt("servings", 4),
                o.optInt("ingredientCount", 0), o.optBoolean("vegetarian", false), allergens)
            )
        }
        out
    }

    suspend fun recipe(token: String, id: String): RecipeDetail = withContext(Dispatchers.IO) {
        val (c, b) = call("GET", "/recipes/$id", token = token)
        if (c !in 200..299) throw ApiException(c, errorMessage(b))
        val r = JSONObject(b).getJSONObject("recipe")
        val steps = mutableListOf<String>()
        r.optJSONArray("steps")?.let { a -> for (i in 0 until a.length()) steps.add(a.getString(i)) }
        val ings = mutableListOf<String>()
        r.optJSONArray("ingredients")?.let { a -> for (i in 0 until a.length()) {
            val o = a.getJSONObject(i)
            // A whole-number qty prints without decimals (2.0 becomes "2"), while 0.5 stays "0.5".
            // A null qty becomes "".
            val qty = if (o.isNull("qty")) "" else { val d = o.getDouble("qty"); if (d % 1.0 == 0.0) d.toInt().toString() else d.toString() }
            // Blank parts are dropped before joining: (2, "cup", "flour") gives "2 cup flour", and
            // (null, "", "salt") gives "salt".
            ings.add(listOf(qty, o.optString("unit", ""), o.getString("name")).filter { it.isNotBlank() }.joinToString(" "))
        } }
        RecipeDetail(r.getString("id"), r.getString("title"),
            r.getInt("servings"), r.getInt("timeMinutes"), steps, ings)
    }
}
