/*
 * Tests how RequestableHttpReference reports failures, against a local HttpServer that counts
 * requests and records the query and X-Key header of the last one. The server answers /refused
 * with 402 and a plain message, answers every other path with truncated JSON, and on /cut
 * announces 100 more bytes than it sends. outcome sends a POST and waits for the callback's
 * response and error pair. The request counter shows which failures happen before anything reaches
 * the server.
 */
package com.cymevik.scoop.references.platform

import com.cymevik.scoop.AppTest
import com.cymevik.scoop.models.backend.SuccessResult
import com.cymevik.scoop.references.backend.Api
import com.google.gson.JsonSyntaxException
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

/** How a request reports what went wrong: a bad address, a refusal, an unreadable or cut answer, no headers. */
class RequestableHttpReferenceTest : AppTest() {

    private fun outcome(reference: RequestableHttpReference<SuccessResult>): Pair<SuccessResult?, Exception?> {
        var outcome: Pair<SuccessResult?, Exception?>? = null
        reference.request("POST") { response, error -> outcome = response to error }
        waitUntil("answer") { outcome != null }
        return outcome!!
    }

    @Test fun errorPaths() {
        val requests = AtomicInteger()
        var sent: String? = null
        // Port 0 lets the system pick a free port, read back later through server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            requests.incrementAndGet()
            sent = "${exchange.requestURI.query} ${exchange.requestHeaders.getFirst("X-Key")}"
            // The 200 body is cut-off JSON, so a success status still fails to parse.
            val (status, body) = if (exchange.requestURI.path == "/refused") 402 to "Your card was declined." else 200 to "{\"success\": tru"
            // A cut connection: fewer bytes than the length announced
            exchange.sendResponseHeaders(status, body.length.toLong() + if (exchange.requestURI.path == "/cut") 100 else 0)
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        try {
            val root = HttpReference("http://127.0.0.1:${server.address.port}", null)
            val request = { path: String, parent: HttpReference? -> outcome(RequestableHttpReference(path, parent, SuccessResult::class.java)) }

            // A path that is no URL fails locally with the message "Couldn't parse URL".
            assertEquals(null to "Couldn't parse URL", request("not a url", null).let { it.first to it.second?.message })
            // The text of the 402 body becomes the error's message.
            assertEquals(null to "Your card was declined.", request("refused", root).let { it.first to it.second?.message })
            request("garbled", root).let { assertEquals(null, it.first); assertTrue(it.second is JsonSyntaxException) }
            // Only refused and garbled reached the server; the bad URL was never sent.
            assertEquals(2, requests.get())

            // Signed out, the backend's authorization header can't be made, so nothing is sent.
            assertEquals(null to "No current user", request("numbers", Api("api", root)).let { it.first to it.second?.message })
            assertEquals(2, requests.get())

            // Reading fewer bytes than the announced length surfaces as an IOException.
            request("cut", root).let { assertEquals(null, it.first); assertTrue(it.second is java.io.IOException) }

            // The root's own headers and query parameters go with its children's requests
            val keyed = object : HttpReference("http://127.0.0.1:${server.address.port}", null) {
                override fun headers(onComplete: (HashMap<String, String>, Exception?) -> Unit) = onComplete(hashMapOf("X-Key" to "k1"), null)
                override fun getQueryParameters() = hashMapOf("key" to "k1")
            }
            request("keyed", keyed)
            // The query holds key=k1 and the X-Key header is k1, so both came from the parent
            // reference.
            assertEquals("key=k1 k1", sent)
        } finally {
            // stop(0) shuts the server at once, even when an assertion above failed.
            server.stop(0)
        }
    }
}
