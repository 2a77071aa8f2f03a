/*
 * Hosts the game page in a WebView and exposes a bridge object to its scripts under the name
 * "nativeSDK". The bridge is created in onCreate, and results from other activities are routed to
 * it by request code. Request code 1000 reports init completion after a one-second delay, 102
 * passes the login extras on, and 109 reloads the game page. The lateinit bridge field is set in
 * onCreate, which runs before any activity result can be delivered.
 */
package pt.jl.djsd

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView
import com.djsd.htc.R

class MainActivity : AppCompatActivity() {

    /**
     * Set once in onCreate; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var sdkBridgeInterface: NativeSDKBridgeImplement

    /**
     * The bridge is registered before loadGame, because WebView only exposes an injected object to
     * pages loaded after it is added.
     */
    @SuppressLint("JavascriptInterface")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_pt)

        //获取webView
        WebView.setWebContentsDebuggingEnabled(true)
        val webView = findViewById<WebView>(R.id.webView)


        //桥的实现类
        sdkBridgeInterface = NativeSDKBridgeImplement(webView = webView, activity = this)
        webView.addJavascriptInterface(sdkBridgeInterface, "nativeSDK")
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.databaseEnabled = true
        // Together with the next line, this lets page script call window.open without a user
        // gesture.
        webView.settings.setSupportMultipleWindows(true)
        webView.settings.javaScriptCanOpenWindowsAutomatically = true
        webView.settings.allowContentAccess = true
        webView.settings.allowFileAccess = true

        loadGame()
    }
    /**
     * 处理SDK的回调，不同的请求不一样，登录是sdkBridgeInterface.didReceiveLoginFinish 初始化是sdkBridgeInterface.didReceiveInitFinish
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any non-OK result is dropped, so a cancelled init or login never produces a reply to the
        // page.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            1000 -> {
                //延时1秒后再回传初始化结果
                findViewById<WebView>(R.id.webView).postDelayed({
                    // postDelayed runs this on the UI thread, which evaluateJavascript inside the
                    // bridge requires.
                    sdkBridgeInterface.didReceiveInitFinish()
                },1000);
            }
            102 -> {
                // Without result data, no login reply is sent to the page.
                if (data == null) {
                    return
                }
                // Missing extras become empty strings, so didReceiveLoginFinish always gets
                // non-null arguments.
                val userName = data.getStringExtra("user_name")?:""
                val userId = data.getStringExtra("user_id")?:""
                val userSession = data.getStringExtra("user_session")?:""
                val gameSignature = data.getStringExtra("game_signature")?:""
                val signatureString = data.getStringExtra("signature_string")?:""
                sdkBridgeInterface.didReceiveLoginFinish(userName,userId,userSession,gameSignature,signatureString)
            }
            109 -> {
                // Reloads the page, which drops any script state the game held.
                loadGame()
            }
            else -> {}
        }
    }


    private fun loadGame(){
        val webView = findViewById<WebView>(R.id.webView)
        // The current millisecond time is appended as t, so each call requests a different URL.
        webView.loadUrl("https://game-cdn.example/index.html?tx_package_id=10108" + "&t=" + System.currentTimeMillis())
    }
}
