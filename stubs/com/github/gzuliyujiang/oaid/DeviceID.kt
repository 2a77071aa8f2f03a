// Stand-in for the OAID library (no registry reachable here serves it). It stands for the device:
// it answers with the OAID that the device holds, which the host sets (none by default).
package com.github.gzuliyujiang.oaid

import android.content.Context

interface IGetter {
    fun onOAIDGetComplete(result: String)

    fun onOAIDGetError(error: Exception)
}

object DeviceID {
    var oaid: String? = null

    fun supportedOAID(context: Context): Boolean = oaid != null

    fun getOAID(context: Context, getter: IGetter) {
        val id = oaid
        if (id != null) getter.onOAIDGetComplete(id) else getter.onOAIDGetError(IllegalStateException("no OAID"))
    }
}
