// Stand-in for the uni-app runtime's page instance: its context, and global events handed to the
// JavaScript-side listener given by whoever creates it.
package io.dcloud.feature.uniapp.common

import android.content.Context

class UniSDKInstance(val context: Context, private val listener: (String, Map<String, Any>) -> Unit) {
    fun fireGlobalEventCallback(eventName: String, params: Map<String, Any>) {
        listener(eventName, params)
    }
}
