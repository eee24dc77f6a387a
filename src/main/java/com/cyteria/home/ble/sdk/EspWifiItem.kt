/*
 * A scanned network; the chosen one is passed to resumeConnection.
 */
package com.cyteria.home.ble.sdk

interface EspWifiItem {
    val ssid: String
    val bssid: String
    val rssi: Int
}

class EspWifiItemImpl(override val ssid: String, override val bssid: String, override val rssi: Int) : EspWifiItem
