/*
 * Runs one whole pairing on Robolectric against the stub device. It prints each event the module
 * sends to the JavaScript side, as a walk-through rather than an assertion.
 */
package com.newland.vpsdk

import android.app.Activity
import com.alibaba.fastjson.JSONObject
import com.cyteria.home.ble.pairing.esp.ProtocolMediator
import io.dcloud.feature.uniapp.common.UniSDKInstance
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The start: the host's part, and a JavaScript side that prints each event. */
@RunWith(RobolectricTestRunner::class)
class PairingExample {
    @Test
    fun run() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val home = ProtocolMediator.AccessPoint("Home", "24:0a:c4:00:00:01", -45)
        val office = ProtocolMediator.AccessPoint("Office", "24:0a:c4:00:00:02", -72)
        // Map order sets scan order: Home comes first, and its password pass1 is the one given
        // below.
        ProtocolMediator.device = ProtocolMediator.Device("24:0A:C4:12:34:56", "VSensor", mapOf(home to "pass1", office to "pass2"))
        val module = VPairSDKModule()
        module.mUniSDKInstance = UniSDKInstance(activity) { name, params ->
            println("JavaScript got $name $params")
            if (name == "onWifiShouldSelect") {
                val first = (params["wifiList"] as List<*>)[0] as JSONObject
                // Answering the scan from inside the callback continues pairing within the
                // module's own event call.
                module.connectWifi(first.getString("ssid"), first.getString("bssid"), first.getIntValue("rssi"), "pass1")
            }
        }
        module.startPairing("demo-user", "demo-token")
        val asked = shadowOf(activity).lastRequestedPermission
        println("Asked for ${asked.requestedPermissions.toList()}, granted")
        shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
        // IntArray's zeros equal PERMISSION_GRANTED for every permission, so the module goes on to
        // pair.
        module.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
    }
}
