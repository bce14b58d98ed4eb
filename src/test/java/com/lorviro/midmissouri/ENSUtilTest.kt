/*
 * Checks device registration against a throwaway local HTTP server. The register helper starts the
 * server, points END_POINT at it, calls registerDevice and pumps the main looper until the
 * callback yields a result. Each test then inspects that result or the JSON body captured into
 * sent, which every request overwrites.
 */
package com.lorviro.midmissouri

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ENSUtilTest {
    /**
     * Reply with all four IDs; the first test expects these values back, not the ones sent.
     */
    private val full = """{"deviceID":"dev-9","tokenID":"tok-9","realtimeUserID":"rt-9","userID":"user-9"}"""
    private var sent = JSONObject()

    /**
     * The server answers every request with status and reply; throwing makes the callback throw
     * after recording its result.
     */
    private fun register(status: Int, reply: String, throwing: Boolean = false): ENSRequestResponse {
        // Port 0 lets the system choose a free port, read back through server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { ex ->
            sent = JSONObject(ex.requestBody.readBytes().decodeToString())
            // Length 0 sends a chunked body of unspecified length.
            ex.sendResponseHeaders(status, 0)
            ex.responseBody.use { it.write(reply.toByteArray()) }
        }
        server.start()
        END_POINT = "http://127.0.0.1:${server.address.port}/v1/fcm/registerDevice"
        val results = mutableListOf<ENSRequestResponse>()
        registerDevice(RuntimeEnvironment.getApplication(), ENSRequestResponse("dev-1", "tok-1", "rt-1", "user-1")) {
            results += it
            if (throwing) throw IllegalStateException("app fault")
        }
        // Waits up to ten seconds, idling the main looper each pass so callbacks posted there run;
        // runCatching keeps an idle failure from ending the wait.
        val end = System.currentTimeMillis() + 10000
        while (results.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            runCatching { shadowOf(Looper.getMainLooper()).idle() }
        }
        server.stop(0)
        // single() fails if the callback never ran or ran more than once.
        return results.single()
    }

    @Test fun registerSendsIdsAndReturnsReply() {
        assertEquals("DeviceID: dev-9 TokenID: tok-9 RealtimeUserID: rt-9 UserID: user-9 - IsError: false", register(200, full).toString())
        assertEquals(RuntimeEnvironment.getApplication().packageName, sent.getString("bundleID"))
        assertEquals("dev-1 tok-1 rt-1 user-1", listOf("deviceID", "tokenID", "realtimeUserID", "userID").joinToString(" ") { sent.getString(it) })
    }

    @Test fun failuresGiveErrorResult() {
        // This reply lacks realtimeUserID.
        assertTrue(register(200, """{"deviceID":"dev-9","tokenID":"tok-9","userID":"user-9"}""").isError())
        assertTrue(register(500, full).isError())
    }

    @Test fun throwingCallbackIsCalledOnce() {
        // A callback that throws must still see exactly one successful result, not a second error
        // call.
        assertFalse(register(200, full, throwing = true).isError())
    }

    @Test fun isErrorRules() {
        assertTrue(ENSRequestResponse("", "t", "r", "u").isError())
        assertTrue(ENSRequestResponse("null", "t", "r", "u").isError())
        assertTrue(ENSRequestResponse(null, "t", "r", "u").isError())
        assertFalse(ENSRequestResponse("dev-1", "t", "r", "u").isError())
    }
}
