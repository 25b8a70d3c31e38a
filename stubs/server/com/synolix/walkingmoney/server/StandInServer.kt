// Stand-in backend for the app's server: one small in-process HTTP server with in-memory state.
// Protocol as the app reads it: envelope {"code","message","data"}, "Authorization: bearer <token>".
package com.synolix.walkingmoney.server

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Start with [StandInServer.start]; point the app at [url] (system property "walkingmoney.server")
 * before the Application starts; [stop] at the end.
 *
 * Endpoints live in route tables ([UserRoutes], [PlatformRoutes], …): each file installs its
 * routes with [route]; add a new area by writing such a file and listing it in [installRoutes].
 */
class StandInServer private constructor(private val http: HttpServer, private val executor: ExecutorService) {

    val port: Int get() = http.address.port
    /** Base URL of this server, e.g. "http://127.0.0.1:PORT/". */
    val url: String get() = "http://127.0.0.1:$port/"

    /** Settings tests may change, e.g. `server.config.adsEnabled = false`. */
    val config = ServerConfig()
    /** Users and everything else the server remembers. */
    val state = ServerState()

    private val routes = CopyOnWriteArrayList<Route>()

    private fun installRoutes() {
        LotteryRoutes.install(this)
        UserRoutes.install(this)
        PlatformRoutes.install(this)
        HomeRoutes.install(this)
        ReachGoalRoutes.install(this)
        MeRoutes.install(this)
        ScratchcardRoutes.install(this)
        GameRoutes.install(this)
        HundredmatchRoutes.install(this)
        MorningEveningRoutes.install(this)
        EarnRoutes.install(this)
        ShoujiRoutes.install(this)
        RankingRoutes.install(this)
    }

    /**
     * Adds an endpoint. [path] may hold `{name}` segments (read with [Call.pathParam]).
     * With [auth] the Authorization token must name a user, else the reply is code 401.
     */
    fun route(method: String, path: String, auth: Boolean = true, handler: (Call) -> Reply) {
        routes.add(Route(method.uppercase(), path.trim('/').split('/'), auth, handler))
    }

    /** Raw (non-envelope) files, e.g. the APK the version info points at. */
    fun file(path: String, contentType: String, body: () -> ByteArray) {
        http.createContext(path) { ex ->
            try {
                val bytes = synchronized(state) { body() }
                ex.responseHeaders.add("Content-Type", contentType)
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.write(bytes)
            } finally {
                ex.close()
            }
        }
    }

    fun stop() {
        http.stop(0)
        executor.shutdownNow()
    }

    private fun handle(ex: HttpExchange) {
        try {
            val method = ex.requestMethod.uppercase()
            val segments = ex.requestURI.path.trim('/').split('/')
            val matches = routes.mapNotNull { r -> r.match(segments)?.let { r to it } }
            val found = matches.firstOrNull { it.first.method == method }
            val text = if (found == null) {
                ex.sendResponseHeaders(if (matches.isEmpty()) 404 else 405, -1)
                return
            } else {
                val (route, pathParams) = found
                val params = HashMap<String, String>()
                params.putAll(parseForm(ex.requestURI.rawQuery))
                val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
                val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
                if (type.startsWith("application/x-www-form-urlencoded")) params.putAll(parseForm(body))
                val headers = ex.requestHeaders.mapKeys { it.key.lowercase() }.mapValues { it.value.firstOrNull() ?: "" }
                val reply = synchronized(state) {
                    val user = tokenOf(headers["authorization"])?.let { state.userByToken(it) }
                    if (route.auth && user == null) {
                        Reply.fail(401, "登录已失效，请重新登录")
                    } else {
                        try {
                            route.handler(Call(this, user, params, pathParams, headers))
                        } catch (r: Refusal) {
                            Reply.fail(r.code, r.message ?: "")
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Reply.fail(500, "服务器繁忙，请稍后再试")
                        }
                    }
                }
                envelope(reply)
            }
            val bytes = text.toByteArray(Charsets.UTF_8)
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.write(bytes)
        } finally {
            ex.close()
        }
    }

    private fun envelope(reply: Reply): String {
        val obj = JsonObject()
        obj.addProperty("code", reply.code)
        obj.addProperty("message", reply.message)
        if (reply.data != null) {
            val tree = gson.toJsonTree(reply.data)
            if (reply.signed) obj.addProperty("data", ParamsCipher.signData(gson.toJson(tree)))
            else obj.add("data", tree)
        }
        return gson.toJson(obj)
    }

    private class Route(val method: String, val segments: List<String>, val auth: Boolean, val handler: (Call) -> Reply) {
        fun match(path: List<String>): Map<String, String>? {
            if (path.size != segments.size) return null
            val params = HashMap<String, String>()
            for (i in segments.indices) {
                val s = segments[i]
                if (s.startsWith("{") && s.endsWith("}")) params[s.substring(1, s.length - 1)] = path[i]
                else if (s != path[i]) return null
            }
            return params
        }
    }

    companion object {
        val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

        /** Starts a server on a free port of 127.0.0.1. */
        fun start(): StandInServer {
            val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
            val executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "stand-in-server").apply { isDaemon = true } }
            http.executor = executor
            val server = StandInServer(http, executor)
            server.installRoutes()
            http.createContext("/") { server.handle(it) }
            http.start()
            return server
        }

        /** "bearer <token>" → token; anything else → null. */
        fun tokenOf(authorization: String?): String? {
            val parts = authorization?.trim()?.split(Regex("\\s+"), 2) ?: return null
            if (parts.size != 2 || !parts[0].equals("bearer", ignoreCase = true)) return null
            return parts[1].takeIf { it.isNotEmpty() }
        }

        /** URL-encoded "k=v&…" (query or form body) → map. */
        fun parseForm(text: String?): Map<String, String> {
            if (text.isNullOrEmpty()) return emptyMap()
            return text.split('&').filter { it.isNotEmpty() }.associate {
                val i = it.indexOf('=')
                val k = if (i < 0) it else it.substring(0, i)
                val v = if (i < 0) "" else it.substring(i + 1)
                URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
            }
        }
    }
}

/** One request as a handler sees it. */
class Call(
    val server: StandInServer,
    /** The user the Authorization token names, or null. Non-null on routes with auth. */
    val user: User?,
    /** Query and form fields together (form wins). */
    val params: Map<String, String>,
    private val pathParams: Map<String, String>,
    /** Header names in lower case. */
    val headers: Map<String, String>
) {
    val state: ServerState get() = server.state
    val config: ServerConfig get() = server.config

    /** The user of an auth route. */
    fun requireUser(): User = user ?: throw Refusal(401, "登录已失效，请重新登录")

    fun param(name: String): String? = params[name]
    fun requireParam(name: String): String = params[name] ?: throw Refusal(400, "缺少参数$name")
    fun intParam(name: String): Int = requireParam(name).toIntOrNull() ?: throw Refusal(400, "参数错误$name")
    fun pathParam(name: String): String = pathParams[name] ?: throw Refusal(400, "缺少参数$name")
    fun header(name: String): String? = headers[name.lowercase()]

    /** The decrypted `params` field of a …security endpoint, sent with the caller's [key]. */
    fun secureParams(key: String): Map<String, String> =
        ParamsCipher.decryptParams(requireParam("params"), key) ?: throw Refusal(400, "参数错误")
}

/** A handler's answer: code 200 with data (plain, or XXTEA-signed for SignedCallback readers), or a refusal. */
class Reply private constructor(val code: Int, val message: String, val data: Any?, val signed: Boolean) {
    companion object {
        fun ok(data: Any? = null, message: String = "success") = Reply(200, message, data, false)
        fun signed(data: Any?, message: String = "success") = Reply(200, message, data, true)
        fun fail(code: Int, message: String) = Reply(code, message, null, false)
    }
}

/** Thrown by a handler to refuse: becomes {"code": code, "message": message}. */
class Refusal(val code: Int, message: String) : Exception(message)
