// Stand-in for the app's server, the HTTP API that Api calls, which cannot be had here. It serves
// every path, method and field that Api sends or reads, on 127.0.0.1, with the JDK's HttpServer and
// org.json. Its state lives in memory, seeded from stubs/seed.json; the plan and the list belong to
// the current week. stop() and start() keep the data on the same port; a start forgets the tokens.
package app.symedor.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.DayOfWeek
import java.time.LocalDate
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

class ApiServer(seed: File = File("stubs/seed.json"), var port: Int = 0) {
    private class Fail(val code: Int, message: String) : Exception(message)

    private val data = JSONObject(seed.readText())
    private val household = data.getJSONObject("household")
    private val users = data.getJSONArray("users")
    private val recipes = data.getJSONArray("recipes")
    private val week = LocalDate.now().with(DayOfWeek.MONDAY).toString()
    private val plans = mutableMapOf(week to data.getJSONArray("plan"))
    private val lists = mutableMapOf(week to data.getJSONArray("list"))
    private val tokens = mutableMapOf<String, JSONObject>()
    private var http: HttpServer? = null
    private var nextItem = 1

    val base get() = "http://127.0.0.1:$port/api/v1"

    fun start() = apply {
        tokens.clear()
        http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/api/v1") { handle(it) }
            start()
        }
        port = http!!.address.port
    }

    fun stop() = http?.stop(0)

    private fun handle(x: HttpExchange) {
        val (code, reply) = try {
            val input = x.requestBody.use { it.readBytes().decodeToString() }
            200 to route(x.requestMethod, x.requestURI.path.removePrefix("/api/v1/").split("/"),
                JSONObject(input.ifBlank { "{}" }), x.requestHeaders.getFirst("Authorization"))
        } catch (f: Fail) {
            f.code to JSONObject().put("error", JSONObject().put("message", f.message))
        }
        val bytes = reply.toString().toByteArray()
        x.responseHeaders.add("Content-Type", "application/json")
        x.sendResponseHeaders(code, bytes.size.toLong())
        x.responseBody.use { it.write(bytes) }
    }

    private fun route(method: String, p: List<String>, body: JSONObject, auth: String?): JSONObject {
        if (method == "POST" && p == listOf("auth", "login")) return login(body)
        val user = tokens[auth?.removePrefix("Bearer ")] ?: throw Fail(401, "Please sign in again")
        return when {
            method == "GET" && p == listOf("me") -> JSONObject()
                .put("user", JSONObject().put("id", user["id"]).put("name", user["name"]).put("email", user["email"]))
                .put("household", JSONObject(household.toString()).put("role", user["role"]))
            method == "GET" && p.size == 2 && p[0] == "plans" -> JSONObject().put("weekStart", p[1])
                .put("entries", each(plans[p[1]] ?: JSONArray()) { e ->
                    val r = find(recipes, "id", e.getString("recipe"), "Recipe")
                    JSONObject(e.toString()).put("recipe", JSONObject(r, arrayOf("id", "title", "timeMinutes", "vegetarian")))
                })
            p.size >= 2 && p[0] == "lists" -> list(method, lists.getOrPut(p[1]) { JSONArray() }, p.drop(2), body)
            p.size >= 2 && p[0] == "households" -> household(method, p[1], p.drop(2), body)
            method == "GET" && p == listOf("recipes") -> JSONObject().put("recipes", each(recipes) { r ->
                JSONObject(r, arrayOf("id", "title", "timeMinutes", "servings", "vegetarian", "allergens"))
                    .put("ingredientCount", r.getJSONArray("ingredients").length())
            })
            method == "GET" && p.size == 2 && p[0] == "recipes" -> JSONObject().put("recipe", find(recipes, "id", p[1], "Recipe"))
            else -> throw Fail(404, "Not found")
        }
    }

    private fun login(body: JSONObject): JSONObject {
        val email = body.optString("email"); val password = body.optString("password")
        if (email.isBlank() || password.isBlank()) throw Fail(400, "Email and password are required")
        val user = objects(users).firstOrNull { it.getString("email") == email && it.getString("password") == password }
            ?: throw Fail(401, "Wrong email or password")
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        return JSONObject().put("accessToken", token)
    }

    private fun list(method: String, items: JSONArray, p: List<String>, body: JSONObject): JSONObject = when {
        method == "GET" && p.isEmpty() -> JSONObject().put("items", items)
        method == "PATCH" && p.size == 2 && p[0] == "items" ->
            JSONObject().put("item", find(items, "itemId", p[1], "Item").put("checked", body.getBoolean("checked")))
        method == "POST" && p == listOf("items") -> {
            val name = body.optString("name").trim()
            if (name.isEmpty()) throw Fail(400, "Item name is required")
            val item = JSONObject().put("itemId", "added-${nextItem++}").put("nameEn", name).put("nameZh", name)
                .put("aisle", "other").put("displayEn", "").put("displayZh", "").put("parts", JSONArray()).put("checked", false)
            items.put(item)
            JSONObject().put("item", item)
        }
        else -> throw Fail(404, "Not found")
    }

    private fun household(method: String, id: String, p: List<String>, body: JSONObject): JSONObject {
        if (id != household.getString("id")) throw Fail(404, "Household not found")
        return when {
            method == "GET" && p.isEmpty() -> JSONObject(household.toString()).put("members", each(users) { u ->
                JSONObject(u, arrayOf("name", "email", "role")).put("userId", u["id"])
            })
            method == "PATCH" && p.size == 2 && p[0] == "members" ->
                JSONObject().put("member", find(users, "id", p[1], "Member").put("role", body.getString("role")))
            method == "DELETE" && p.size == 2 && p[0] == "members" -> {
                users.remove(objects(users).indexOfFirst { it["id"] == p[1] }.takeIf { it >= 0 } ?: throw Fail(404, "Member not found"))
                JSONObject()
            }
            method == "POST" && p == listOf("invites") -> {
                val code = UUID.randomUUID().toString().take(8)
                JSONObject().put("code", code).put("role", body.optString("role", "member")).put("url", "http://127.0.0.1:$port/join/$code")
            }
            else -> throw Fail(404, "Not found")
        }
    }

    private fun objects(a: JSONArray) = (0 until a.length()).map { a.getJSONObject(it) }

    private fun find(a: JSONArray, key: String, value: String, what: String): JSONObject =
        objects(a).firstOrNull { it.getString(key) == value } ?: throw Fail(404, "$what not found")

    private fun each(a: JSONArray, f: (JSONObject) -> Any): JSONArray = JSONArray(objects(a).map(f))
}
