/*
 * Drives MainActivity under Robolectric through the page's "nativeSDK" JavaScript interface, reads
 * the activities it starts from the activity shadow, answers them with results, and checks the
 * JavaScript the WebView last evaluated. JUnit builds a new instance for each test, so every test
 * gets a fresh activity and WebView. DeviceID.oaid is global object state, so it is cleared after
 * each test.
 */
package pt.jl.djsd

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import com.djsd.htc.R
import com.github.gzuliyujiang.oaid.DeviceID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val webView = shadowOf(activity.findViewById<WebView>(R.id.webView))
    private val page = webView.getJavascriptInterface("nativeSDK") as NativeSDKBridgeInterface
    private val sdk = shadowOf(activity)

    @After
    fun noOaid() {
        // Without this reset, an OAID set by one test would reach later ones, and
        // initWithoutOaidSendsNull would no longer see a null.
        DeviceID.oaid = null
    }

    /**
     * Both arguments go into the script unescaped, so callers pass the command id already escaped
     * and the input as JSON text.
     */
    private fun js(commandId: String, input: String) = "window['pt_native_js_bridge'].pt_native_call_to_js('{\"command_id\":\"$commandId\",\"input\":$input}');"

    @Test
    fun startLoadsGameWithJavaScript() {
        assertTrue(webView.lastLoadedUrl.startsWith("https://game-cdn.example/index.html?tx_package_id=10108&t="))
        assertTrue(activity.findViewById<WebView>(R.id.webView).settings.javaScriptEnabled)
    }

    @Test
    fun initSendsOaidAndAnswersAfterOneSecond() {
        DeviceID.oaid = "oaid-1"
        // The parsed command id is 7"\ and is used to trace escaping through to the reply.
        page.initByNativeImpl("{\"command_id\":\"7\\\"\\\\\"}")
        val request = sdk.nextStartedActivityForResult
        assertEquals(1000, request.requestCode)
        assertEquals("oaid-1", request.intent.getStringExtra("device_id"))
        sdk.receiveResult(request.intent, Activity.RESULT_OK, null)
        // The init reply is delayed, so nothing is evaluated until the main looper's clock moves
        // one second.
        assertNull(webView.lastEvaluatedJavascript)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The id 7"\ is JSON-escaped to 7\"\\, then its backslashes are doubled again for the
        // JavaScript string, giving 7\\"\\\\.
        assertEquals(js("7\\\\\"\\\\\\\\", "{}"), webView.lastEvaluatedJavascript)
    }

    @Test
    fun initWithoutOaidSendsNull() {
        page.initByNativeImpl("{\"command_id\":\"7\"}")
        val request = sdk.nextStartedActivityForResult
        // The extra is present even when no OAID exists, and its value is null.
        assertTrue(request.intent.hasExtra("device_id"))
        assertNull(request.intent.getStringExtra("device_id"))
    }

    @Test
    fun loginAnswersWithAccount() {
        page.loginByNativeImpl("{\"command_id\":\"8\"}")
        val request = sdk.nextStartedActivityForResult
        assertEquals(102, request.requestCode)
        sdk.receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("user_name", "n").putExtra("user_id", "u")
            .putExtra("user_session", "s").putExtra("game_signature", "g").putExtra("signature_string", "abc"))
        // user_session becomes session, game_signature becomes account_sign, and signature_string
        // "abc" is Base64-encoded to "YWJj".
        val account = "{\"user_name\":\"n\",\"user_id\":\"u\",\"session\":\"s\",\"account_sign\":\"g\",\"account\":\"YWJj\"}"
        assertEquals(js("8", account), webView.lastEvaluatedJavascript)
        page.loginByNativeImpl("{\"command_id\":\"8\"}")
        sdk.receiveResult(sdk.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("user_name", "a\"b\\c"))
        // The quote and backslash in the name get the same double escaping as the command id.
        assertTrue(webView.lastEvaluatedJavascript.contains(""""input":{"user_name":"a\\"b\\\\c","""))
    }

    @Test
    fun payHandsOrderToSdk() {
        page.payByNativeImpl("{\"command_id\":\"9\",\"input\":{\"order_json\":\"o\",\"order_sign\":\"s\"}}")
        val pay = sdk.nextStartedActivity
        assertEquals("o", pay.getStringExtra("order_json"))
        assertEquals("s", pay.getStringExtra("order_sign"))
        // Paying only starts the SDK screen and sends no reply to the page.
        assertNull(webView.lastEvaluatedJavascript)
    }

    @Test
    fun result109ReloadsGame() {
        val first = webView.lastLoadedUrl
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        sdk.callOnActivityResult(109, Activity.RESULT_OK, null)
        assertTrue(webView.lastLoadedUrl != first && webView.lastLoadedUrl.contains("tx_package_id=10108"))
    }

    @Test
    fun resultsWithoutOkDataOrCommandSendNothing() {
        // These results arrive with no pending init or login command, so they must produce no
        // script.
        sdk.callOnActivityResult(1000, Activity.RESULT_OK, null)
        sdk.callOnActivityResult(102, Activity.RESULT_OK, Intent().putExtra("user_id", "u"))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNull(webView.lastEvaluatedJavascript)
        page.initByNativeImpl("{\"command_id\":\"7\"}")
        // A cancelled init and an OK login without data must also send nothing, even after the
        // delay.
        sdk.receiveResult(sdk.nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        page.loginByNativeImpl("{\"command_id\":\"8\"}")
        sdk.receiveResult(sdk.nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertNull(webView.lastEvaluatedJavascript)
    }
}
