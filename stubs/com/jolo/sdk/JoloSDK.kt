// Stand-in for the game-centre SDK (a sign-in and billing service that no registry serves): it only
// opens the SDK's screens for the calls the app makes. Whatever answers them (on a phone the SDK, here
// the host) hands the result back through the activity's onActivityResult. It never reports a payment.
package com.jolo.sdk

import android.app.Activity
import android.content.Intent

object JoloSDK {
    fun initJoloSDK(activity: Activity, appId: String, deviceId: String?, flag: Boolean) {
        activity.startActivityForResult(Intent("com.jolo.sdk.INIT").putExtra("app_id", appId).putExtra("device_id", deviceId), 1000)
    }

    fun login(activity: Activity) {
        activity.startActivityForResult(Intent("com.jolo.sdk.LOGIN"), 102)
    }

    fun startPay(activity: Activity, orderJson: String, orderSign: String) {
        activity.startActivity(Intent("com.jolo.sdk.PAY").putExtra("order_json", orderJson).putExtra("order_sign", orderSign))
    }
}
