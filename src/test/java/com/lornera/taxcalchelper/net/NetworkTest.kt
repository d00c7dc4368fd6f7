/*
 * Robolectric test of the shared HTTP setup against a local mock server. Before each test the
 * network manager is reset and set up again with the server's URL. ping queues one JSON reply and
 * makes a blocking call. The test then checks the recorded request's path and headers, the shared
 * Gson and the log output.
 */
package com.lornera.taxcalchelper.net

import com.lornera.taxcalchelper.net.api.ApiConfig
import com.lornera.taxcalchelper.net.http.HttpLogger
import com.lornera.taxcalchelper.net.http.NetworkManager
import com.lornera.taxcalchelper.util.MMKVStore
import com.lornera.taxcalchelper.util.UserPrefs
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import retrofit2.Call
import retrofit2.http.GET

@RunWith(RobolectricTestRunner::class)
class NetworkTest {

    /**
     * A data class, so replies compare by their fields.
     */
    data class Reply(val code: Int, val name: String)

    interface PingApi {
        @GET("ping")
        fun ping(): Call<Reply>
    }

    private val server = MockWebServer()

    @Before
    fun pointAtLocalServer() {
        server.start()
        // The Application has already run init with ApiConfig's host; rebuild it against this machine.
        NetworkManager.resetForTest()
        // The base URL ends in /api/, so the relative path ping resolves to /api/ping.
        NetworkManager.init(RuntimeEnvironment.getApplication(), server.url("/api/").toString())
    }

    @After
    fun stop() = server.close()

    private fun ping(): Reply {
        // Each ping queues exactly one response, which the next request consumes.
        server.enqueue(MockResponse.Builder().body("""{"code":1,"name":"ok"}""").build())
        return NetworkManager.createService(PingApi::class.java).ping().execute().body()!!
    }

    @Test
    fun sendsUserAgentBearerOnlyWithTokenParsesAndLogs() {
        assertEquals(Reply(1, "ok"), ping())
        // takeRequest hands back requests in the order they arrived.
        val anonymous = server.takeRequest()
        assertEquals("/api/ping", anonymous.url.encodedPath)
        assertEquals(ApiConfig.USER_AGENT_DEFAULT, anonymous.headers[ApiConfig.HEADER_USER_AGENT])
        // Without a stored token no Authorization header is sent.
        assertNull(anonymous.headers[ApiConfig.HEADER_AUTHORIZATION])

        // Writes the token straight under the key UserPrefs reads. The next request is expected to
        // carry it, so the token is read per request and not fixed at init.
        MMKVStore.putString(UserPrefs.KEY_ACCESS_TOKEN, "t-42")
        ping()
        assertEquals("Bearer t-42", server.takeRequest().headers[ApiConfig.HEADER_AUTHORIZATION])
        assertEquals(Reply(1, "ok"), NetworkManager.gson().fromJson("""{"code":1,"name":"ok"}""", Reply::class.java))
        // The logger must have logged, under its tag, a line that contains the request path.
        assertTrue(ShadowLog.getLogsForTag(HttpLogger.TAG).any { "/api/ping" in it.msg })
    }
}
