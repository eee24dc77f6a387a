/*
 * Bridges uni-app JavaScript calls to a VPairSDK device-pairing flow and turns the SDK's callbacks
 * back into global JavaScript events. JavaScript calls startPairing with credentials.
 * checkPermission then either starts the SDK, asks for permissions, or reports failure. When the
 * permission answer arrives, onRequestPermissionsResult runs the check once more without asking
 * again. During pairing, pairListener sends the events onWifiShouldSelect, onPairEvent and
 * onPairFinish. JavaScript answers the Wi-Fi prompt through connectWifi, which resumes the SDK.
 * Both listeners are registered on the shared vPair instance at construction.
 */
package com.newland.vpsdk

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSONObject
import com.cyteria.home.ble.Result
import com.cyteria.home.ble.pairing.ConfigParams
import com.cyteria.home.ble.pairing.esp.CyteriaDeviceDesc
import com.cyteria.home.ble.sdk.AnalyticsComponents
import com.cyteria.home.ble.sdk.AnalyticsHandler
import com.cyteria.home.ble.sdk.CloudCredentials
import com.cyteria.home.ble.sdk.EspPairingEvent
import com.cyteria.home.ble.sdk.EspWifiItem
import com.cyteria.home.ble.sdk.EspWifiItemImpl
import com.cyteria.home.ble.sdk.PairingListener
import com.cyteria.home.ble.sdk.VPairSDK
import io.dcloud.common.core.permission.PermissionControler
import io.dcloud.feature.uniapp.annotation.UniJSMethod
import io.dcloud.feature.uniapp.common.UniModule

class VPairSDKModule : UniModule() {
    private val TAG: String = "VPairSDKModule"

    //这是 登录后保存的用户信息，在自己的业务里定义获取方式
    private var userId = "YOUR_USER_ID"
    private var token =
        "YOUR_TOKEN"


    /**
     * Only permission results carrying this code re-enter checkPermission, so results for other
     * requests are ignored here.
     */
    private val REQUEST_CODE = 10086
    // 配网使用的云端配置
    private val RegistryRegion = "us-central1"
    private val CloudProject = "vayyar-care"
    private val MqttUrl = "mqtts://mqtt.googleapis.com"
    private val MqttPort = 443
    private val ServerBaseUrl = "https://api.cyteria-home.cn"
    /**
     * This is built once at construction from the constants above and reused in the
     * CloudCredentials of every pairing start.
     */
    private val configParams =
        ConfigParams(ServerBaseUrl, RegistryRegion, CloudProject, MqttUrl, MqttPort)
    private val vPair = VPairSDK()

    private fun log(msg: String) {
        Log.d(TAG, msg)
    }

    /**
     * canRequest is true when called from JavaScript and false when called from the permission
     * callback. A second denial therefore ends in a failed onFinish instead of showing the dialog
     * again.
     */
    private fun checkPermission(canRequest: Boolean = true) {
        log("检查权限并开始配网")
        // Coarse location decides whether to start, and from Android 12 the Bluetooth permissions.
        val isPermission = ContextCompat.checkSelfPermission(
            mUniSDKInstance.context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED//固定，不需修改
            && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || listOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
                .all { ContextCompat.checkSelfPermission(mUniSDKInstance.context, it) == PackageManager.PERMISSION_GRANTED })
        if (!isPermission && !canRequest) {
            // This reports failure through the same listener the SDK uses, so JavaScript gets
            // onPairFinish with isSuccess false and no deviceId.
            pairListener.onFinish(Result(false, null, SecurityException("Permissions denied")))
        } else if (!isPermission) {
            val perList = ArrayList<String>()
            // BLUETOOTH_SCAN and BLUETOOTH_CONNECT every time.
            perList.add(Manifest.permission.BLUETOOTH_SCAN)
            perList.add(Manifest.permission.BLUETOOTH_CONNECT)

            if (!isPermission) {
                // Both location permissions are requested even when only the Bluetooth check
                // failed on Android 12 or later.
                perList.add(Manifest.permission.ACCESS_FINE_LOCATION)
                perList.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            }
            PermissionControler.requestPermissions(mUniSDKInstance.context as? Activity,
                perList.toTypedArray(),
                REQUEST_CODE)
        } else {
            // The outcome is asynchronous. From here on, results arrive only through pairListener.
            vPair.startPairing(mUniSDKInstance.context,
                CloudCredentials(userId, token, true, configParams))
        }
    }

    @UniJSMethod(uiThread = false)
    fun startPairing(userId: String, token: String) {
        log("usePlugin:startPairing-userId:" + userId)
        // Both values are kept in fields because the permission path may start pairing later from
        // onRequestPermissionsResult, which has no access to these arguments.
        this.userId = userId
        this.token = token
        // 配网是异步流程，启动之后通过回调方式获取相关事件及状态数据
        checkPermission()
    }

    @UniJSMethod(uiThread = false)
    fun stopPairing() {
        log("usePlugin:stopPairing")
        vPair.stopPairing()
    }

    // JavaScript端需要自行实现WIFI选择的UI，并将所选WIFI及密码传回
    @UniJSMethod(uiThread = false)
    fun connectWifi(ssid: String, bssid: String, rssi: Int, password: String) {
        log("usePlugin:connectWifi-ssid:" + ssid + ",bssid:" + bssid + ",rssi:" + rssi)
        // The ssid, bssid and rssi are expected to come from one entry of the onWifiShouldSelect
        // list, rebuilt as an EspWifiItem for the SDK.
        vPair.resumeConnection(EspWifiItemImpl(ssid, bssid, rssi), password)
    }

    @UniJSMethod(uiThread = false)
    fun logUni(msg: String) {
        log(msg)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Every answer, whether granted, denied or partial, leads to exactly one non-requesting
        // re-check.
        if (requestCode == REQUEST_CODE) {
            // Re-runs the check after any answer to our request: pairing starts, or ends as failed.
            checkPermission(false)
        }
    }

    private val pairListener = object : PairingListener {
        override fun shouldSelect(wifiList: List<EspWifiItem>) {
            // Each network becomes a JSONObject with ssid, bssid and rssi. For example, two
            // scanned networks give a wifiList array of two objects. An empty scan still fires the
            // event, with an empty array.
            val map = HashMap<String, Any>()
            val wifis = ArrayList<Any>()
            for (wifi in wifiList) {
                val jobj = JSONObject()
                jobj["ssid"] = wifi.ssid
                jobj["bssid"] = wifi.bssid
                jobj["rssi"] = wifi.rssi
                wifis.add(jobj)
            }
            map["wifiList"] = wifis //传给JavaScript，由其处理并显示
            //以全局事件的形式通知JavaScript
            mUniSDKInstance.fireGlobalEventCallback("onWifiShouldSelect", map)
        }

        // 除了 onFinish 以外，其他事件均为中间状态，供界面更新使用
        override fun onEvent(event: EspPairingEvent, deviceDesc: CyteriaDeviceDesc?) {
            log("onEvent():event:" + event + ",deviceDesc:" + "mac:" + deviceDesc?.mac + ",host:" + deviceDesc?.host + ",name:" + deviceDesc?.name + ",deviceId:" + deviceDesc?.deviceId)
            // Only the listed events reach JavaScript, as their value under eventType. Any other
            // event is only logged.
            when (event) {
                EspPairingEvent.Connected,
                EspPairingEvent.SentCloudDetails,
                EspPairingEvent.Paired,
                EspPairingEvent.StagePairWithCloud,
                EspPairingEvent.NotifyPairingComplete,
                EspPairingEvent.CheckOTA,
                EspPairingEvent.PerformOTA,
                EspPairingEvent.Rebooted,
                EspPairingEvent.RebootedToFactory,
                EspPairingEvent.WifiScan -> {
                    val map = HashMap<String, Any>()
                    map["eventType"] = event.value
                    mUniSDKInstance.fireGlobalEventCallback("onPairEvent", map)
                }
                else -> {
                }
            }
        }

        // 配网的最终数据，deviceId可用于后续设备绑定等
        override fun onFinish(result: Result<CyteriaDeviceDesc>) {
            // A failed result logs the throwable's message, and a successful one logs the
            // deviceId.
            if (result.isSuccessfull) {
                log("onFinish():isSuccess:" + result.isSuccessfull + ",deviceId:" + (result.result?.deviceId ?: ""))
            } else {
                log("onFinish():isSuccess:" + result.isSuccessfull + ",exception:" + result.throwable?.message)
            }
            val map = HashMap<String, Any>()
            map["isSuccess"] = result.isSuccessfull
            // On failure the map holds only isSuccess false. On success a null result or deviceId
            // is sent as an empty string, so deviceId is always a String.
            if (result.isSuccessfull) {
                map["deviceId"] = result.result?.deviceId ?: ""
            }
            mUniSDKInstance.fireGlobalEventCallback("onPairFinish", map)
        }
    }

    /**
     * The handler accepts analytics batches from the SDK and discards them.
     */
    private val handlerListener = object : AnalyticsHandler {
        override fun log(components: ArrayList<AnalyticsComponents>) {
            // 不处理分析数据
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in source order, so this block must stay
     * below pairListener and handlerListener, or both would still be null when registered.
     */
    init {
        vPair.setListener(pairListener)
        vPair.setAnalyticsHandler(handlerListener)
    }
}
