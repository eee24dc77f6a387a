/*
 * Tests VPairSDKModule end to end through the stub device, collecting the events it sends to
 * JavaScript and comparing them in order. Permissions are granted on the Robolectric application
 * before pairing, unless the test checks the request itself. The last test drives VPairSDK
 * directly to check analytics logging.
 */
package com.newland.vpsdk

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.app.Activity
import com.cyteria.home.ble.pairing.ConfigParams
import com.cyteria.home.ble.pairing.esp.ProtocolMediator
import com.cyteria.home.ble.sdk.AnalyticsComponents
import com.cyteria.home.ble.sdk.AnalyticsHandler
import com.cyteria.home.ble.sdk.CloudCredentials
import com.cyteria.home.ble.sdk.EspPairingEvent
import com.cyteria.home.ble.sdk.EspPairingEvent.*
import com.cyteria.home.ble.sdk.EspWifiItemImpl
import com.cyteria.home.ble.sdk.VPairSDK
import io.dcloud.feature.uniapp.common.UniSDKInstance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class VPairSDKModuleTest {
    /**
     * A non-ASCII name checks that the SSID survives the byte conversion, which the stub decodes
     * as UTF-8.
     */
    private val home = ProtocolMediator.AccessPoint("家里的网络", "24:0a:c4:00:00:01", -40)
    private val office = ProtocolMediator.AccessPoint("office", "24:0a:c4:00:00:02", -70)
    /**
     * pairWithCloud in the stub builds the deviceId from these: the name plus the mac without
     * colons.
     */
    private val device = ProtocolMediator.Device("AA:BB:CC:00:11:22", "sensor", mapOf(home to "pw1", office to "pw2"))
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = ArrayList<Pair<String, Map<String, Any>>>()
    private val module = VPairSDKModule()
    /**
     * A failure is expected to carry only isSuccess, with no deviceId.
     */
    private val failed = "onPairFinish" to mapOf("isSuccess" to false)
    private val permissions = arrayOf(BLUETOOTH_SCAN, BLUETOOTH_CONNECT, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)

    init {
        // device lives in the companion and is shared across tests, so each new test instance
        // resets it.
        ProtocolMediator.device = device
        module.mUniSDKInstance = UniSDKInstance(activity) { name, params -> events.add(name to params) }
    }

    private fun pairEvent(event: EspPairingEvent) = "onPairEvent" to mapOf("eventType" to event.value)

    private fun wifi(ap: ProtocolMediator.AccessPoint) = mapOf("ssid" to ap.ssid, "bssid" to ap.bssid, "rssi" to ap.rssi)

    /**
     * Grants all four up front, so startPairing needs no request and pairs at once, in map
     * insertion order.
     */
    private fun grant() = shadowOf(activity.application).grantPermissions(*permissions)

    private fun start() {
        grant()
        module.startPairing("user", "token")
    }

    @Test
    fun startPairingListsTheNetworksInTheDevicesOrder() {
        start()
        val list = "onWifiShouldSelect" to mapOf("wifiList" to listOf(wifi(home), wifi(office)))
        assertEquals(listOf(pairEvent(Connected), pairEvent(WifiScan), list), events)
    }

    @Test
    fun startPairingWithNoListOrNoDevice() {
        // A device with no network map makes scanWifi report null, which is expected to become an
        // empty list.
        ProtocolMediator.device = ProtocolMediator.Device(device.mac, device.name, null)
        start()
        assertEquals("onWifiShouldSelect" to mapOf("wifiList" to listOf<Any>()), events.last())
        ProtocolMediator.device = null
        // With no device, connect throws and the session ends in the failure event.
        module.startPairing("user", "token")
        assertEquals(failed, events.last())
    }

    @Test
    fun permissionsAreAskedUntilAllAreGrantedAndADenialFails() {
        module.startPairing("user", "token")
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(10086, asked.requestCode)
        assertEquals(permissions.toList(), asked.requestedPermissions.toList())
        // -1 is PERMISSION_DENIED; a denial must end in failure without asking again, so the last
        // request stays the same.
        module.onRequestPermissionsResult(10086, asked.requestedPermissions, IntArray(4) { -1 })
        assertSame(asked, shadowOf(activity).lastRequestedPermission)
        assertEquals(listOf(failed), events)
        shadowOf(activity.application).grantPermissions(ACCESS_COARSE_LOCATION)
        // One granted permission of four is not enough; a new request is expected.
        module.startPairing("user", "token")
        assertNotSame(asked, shadowOf(activity).lastRequestedPermission)
        grant()
        // A result under another request code must be ignored: no event follows.
        module.onRequestPermissionsResult(1, asked.requestedPermissions, IntArray(4))
        assertEquals(listOf(failed), events)
        // The matching code with zeros, meaning granted, starts pairing, so connectWifi reaches
        // the device.
        module.onRequestPermissionsResult(10086, asked.requestedPermissions, IntArray(4))
        module.connectWifi(office.ssid, office.bssid, office.rssi, "pw2")
        // The stub's sendCloudDetails stores the credentials on the device, showing the user and
        // token got through.
        assertEquals("user" to "token", device.credentials!!.let { it.userId to it.token })
    }

    @Test
    fun connectWifiPairsTheDeviceWithTheCloud() {
        start()
        // Drops Connected, WifiScan and the list so only the connect phase is compared.
        events.clear()
        module.connectWifi(home.ssid, home.bssid, home.rssi, "pw1")
        // sensor + "-" + AA:BB:CC:00:11:22 without colons gives sensor-AABBCC001122.
        val finish = "onPairFinish" to mapOf("isSuccess" to true, "deviceId" to "sensor-AABBCC001122")
        val paired = listOf(SentCloudDetails, StagePairWithCloud, Paired, NotifyPairingComplete).map { pairEvent(it) }
        assertEquals(paired + finish, events)
    }

    @Test
    fun connectWifiWithAWrongPasswordFails() {
        start()
        // office expects pw2; pw1 makes the stub throw, ending in failure.
        module.connectWifi(office.ssid, office.bssid, office.rssi, "pw1")
        assertEquals(failed, events.last())
    }

    @Test
    fun connectWifiAfterStopPairingFails() {
        start()
        module.stopPairing()
        module.connectWifi(home.ssid, home.bssid, home.rssi, "pw1")
        assertEquals(failed, events.last())
    }

    @Test
    fun logUniWritesUnderTheModulesTag() {
        module.logUni("hello")
        assertEquals("hello", ShadowLog.getLogsForTag("VPairSDKModule").last().msg)
    }

    @Test
    fun eachEventGoesToTheAnalyticsHandlerWhenPairingFinishes() {
        val logged = ArrayList<List<EspPairingEvent>>()
        // No listener is set, so events reach only the analytics list.
        val sdk = VPairSDK()
        sdk.setAnalyticsHandler(object : AnalyticsHandler {
            override fun log(components: ArrayList<AnalyticsComponents>) {
                logged.add(components.map { it.event })
            }
        })
        // Blank ConfigParams are enough, as the stub only stores the credentials.
        sdk.startPairing(activity, CloudCredentials("user", "token", true, ConfigParams("", "", "", "", 0)))
        // Nothing is logged until the session finishes.
        assertEquals(listOf<Any>(), logged)
        sdk.resumeConnection(EspWifiItemImpl(office.ssid, office.bssid, office.rssi), "pw2")
        val all = listOf(Connected, WifiScan, SentCloudDetails, StagePairWithCloud, Paired, NotifyPairingComplete)
        // One log call holding all six events, in order.
        assertEquals(listOf(all), logged)
    }
}
