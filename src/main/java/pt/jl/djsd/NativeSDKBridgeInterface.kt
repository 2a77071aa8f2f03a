/*
 * Declares the four page-callable bridge methods. Each takes one JSON command string and is marked
 * @JavascriptInterface for WebView.
 */
package pt.jl.djsd

import android.webkit.JavascriptInterface

interface NativeSDKBridgeInterface {
    @JavascriptInterface
    fun initByNativeImpl(jsonStringOfCommand:String)

    @JavascriptInterface
    fun loginByNativeImpl(jsonStringOfCommand:String)

    @JavascriptInterface
    fun payByNativeImpl(jsonStringOfCommand:String)

    @JavascriptInterface
    fun reportByNativeImpl(jsonStringOfCommand:String)
}
