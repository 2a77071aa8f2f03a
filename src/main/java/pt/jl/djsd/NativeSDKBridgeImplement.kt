/*
 * Receives JSON command strings from page script and starts the matching JoloSDK call for init,
 * login and pay. Init and login keep the raw command text. When MainActivity later relays the SDK
 * result, the stored command's command_id is sent back through
 * window['pt_native_js_bridge'].pt_native_call_to_js. Each new command overwrites the stored one,
 * so only the latest command_id is answered. Pay sends no reply from here, and report does
 * nothing.
 */
package pt.jl.djsd

import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebView
import com.github.gzuliyujiang.oaid.DeviceID
import com.github.gzuliyujiang.oaid.IGetter
import com.google.gson.Gson
import com.jolo.sdk.JoloSDK
import java.nio.charset.StandardCharsets
import java.util.AbstractMap
import java.util.HashMap
import java.util.LinkedHashMap
import kotlin.io.encoding.Base64

/**
 * Keeps the WebView to send replies into and the activity that the SDK calls need.
 */
class NativeSDKBridgeImplement(val webView: WebView, val activity: MainActivity) : NativeSDKBridgeInterface {

    //记录最后的初始化指令
    private var lastInitCommand:String? = null
    //记录最后的登录指令
    private var lastLoginCommand:String? = null
    private var lastPayCommand:String? = null


    //游戏触发了js调用原生方法来初始化sdk(也就是相当于点击开始游戏)
    @JavascriptInterface
    override fun initByNativeImpl(jsonStringOfCommand: String) {
        Log.d("app", "webview发送初始化指令过来了:" + jsonStringOfCommand)
        //传过来的指令中包含command_id
        val commandMap:HashMap<String,String> = Gson().fromJson(jsonStringOfCommand, HashMap::class.java) as HashMap<String, String>
        // command_id must be a JSON string: a missing key throws NullPointerException, and a
        // number parses as Double and fails the String cast.
        val commandIdString:String = commandMap["command_id"]!!

        //记录下最后点击的指令
        lastInitCommand = jsonStringOfCommand
        //获取OAID作为设备id
        if (DeviceID.supportedOAID(this.activity)) {
            // The OAID lookup is asynchronous; both outcomes call startInit, with null when the
            // lookup fails or is unsupported.
            DeviceID.getOAID(this.activity, object : IGetter {
                override fun onOAIDGetComplete(result: String) {
                    startInit(result)
                }

                override fun onOAIDGetError(error: Exception) {
                    startInit(null)
                }
            })
        } else {
            startInit(null)
        }
    }

    private fun startInit(deviceId:String?){
        // deviceId may be null here when no OAID was obtained.
        JoloSDK.initJoloSDK(activity,"YOUR_JOLO_APP_ID",deviceId,false)
    }

    //初始化完成后，把结果回传给网页
    fun didReceiveInitFinish(){
        //当前的请求的命令早就发过来了，要反馈个新的js指令
        val lastInitCommandValue = lastInitCommand
        // If no init command has arrived yet, nothing is sent.
        if (lastInitCommandValue != null) {
            //再组合一下指令，传过去。
            val commandMap:HashMap<String,String> = Gson().fromJson(lastInitCommandValue, HashMap::class.java) as HashMap<String, String>
            val commandIdString:String = commandMap["command_id"]!!

            val output:MutableMap<String?, Any?> = LinkedHashMap()
            output["command_id"] = commandIdString
            val inputMap:HashMap<String,String> = HashMap()
            output["input"] = inputMap
            var jsString = Gson().toJson(output).replace("\\", "\\\\")
            //拼成调用js桥的语句
            jsString = """window['pt_native_js_bridge'].pt_native_call_to_js('$jsString');"""
            // The value returned by the script is ignored.
            val callback: ValueCallback<String> = ValueCallback { }
            webView.evaluateJavascript(jsString,callback)
        }
    }

    //游戏触发了js调用原生方法来登录sdk
    @JavascriptInterface
    override fun loginByNativeImpl(jsonStringOfCommand: String) {
        Log.d("app", "webview发送指令过来了:" + jsonStringOfCommand)
        //记录下最后点击的指令
        lastLoginCommand = jsonStringOfCommand
        // The command is stored before login starts, so the relayed result can reuse its
        // command_id.
        JoloSDK.login(activity)
    }


    //登录完成后回调
    fun didReceiveLoginFinish(userName:String, userId:String, session:String, accountSign:String, account:String){
        //当前发起登录的命令发过来了。
        val lastLoginCommandValue = lastLoginCommand
        // With no stored login command, the result is discarded.
        if (lastLoginCommandValue != null) {
            val commandMap:HashMap<String,String> = Gson().fromJson(lastLoginCommandValue, HashMap::class.java) as HashMap<String, String>
            //组合一下指令的参数
            val commandIdString:String = commandMap["command_id"]!!

            val output:MutableMap<String?, Any?> = LinkedHashMap()
            output["command_id"] = commandIdString
            val accountMap:MutableMap<String, Any> = LinkedHashMap()
            accountMap["user_name"] = userName
            accountMap["user_id"] = userId
            accountMap["session"] = session
            accountMap["account_sign"] = accountSign
            // Standard Base64 with padding, for example "ab" becomes "YWI=".
            val encodedString = Base64.encode(account.toByteArray(StandardCharsets.UTF_8))
            accountMap["account"] = encodedString
            // The input object's keys keep insertion order: user_name, user_id, session,
            // account_sign, account.
            output["input"] = accountMap

            var jsString:String = Gson().toJson(output).replace("\\", "\\\\")
            //拼成调用js桥的语句
            jsString = """window['pt_native_js_bridge'].pt_native_call_to_js('$jsString');"""
            val callback: ValueCallback<String> = ValueCallback { }
            webView.evaluateJavascript(jsString, callback)
        }
    }

    //游戏触发了js调用原生方法来迅速充值
    @JavascriptInterface
    override fun payByNativeImpl(jsonStringOfCommand: String) {
        Log.d("app", "webview发送指令过来了:" + jsonStringOfCommand)
        // Gson turns the nested input object into a LinkedTreeMap, which extends AbstractMap, so
        // the cast below succeeds. A missing order_json or order_sign throws NullPointerException
        // before startPay is called.
        val commandMap:HashMap<String,Any> = Gson().fromJson(jsonStringOfCommand, HashMap::class.java) as HashMap<String, Any>
        val commandIdString:String = commandMap["command_id"] as String
        val inputMap:AbstractMap<String, String> = commandMap["input"] as AbstractMap<String, String>
        val orderJson:String = inputMap["order_json"]!!
        val orderSign:String = inputMap["order_sign"]!!
        //开始支付
        JoloSDK.startPay(activity, orderJson, orderSign)
    }


    //游戏上报事件，目前不做处理
    @JavascriptInterface
    override fun reportByNativeImpl(jsonStringOfCommand: String) {
    }
}
