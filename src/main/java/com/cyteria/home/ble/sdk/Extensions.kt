/*
 * Extension helpers that encode a String as UTF-8 bytes and map a Wi-Fi scan result's access
 * points to EspWifiItem objects.
 */
package com.cyteria.home.ble.sdk

import com.cyteria.home.ble.pairing.esp.ProtocolMediator
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

fun String.convert(): ByteArray {
    try {
        return toByteArray(Charset.forName("UTF-8"))
    } catch (e: UnsupportedEncodingException) {
        throw IllegalArgumentException("the charset is invalid")
    }
}

fun ProtocolMediator.WifiScanResult.convert(): List<EspWifiItem>? {
    // Null access points yield null, not an empty list; order and ssid, bssid, rssi are kept.
    return this.accessPoints
        ?.map { EspWifiItemImpl(it.ssid, it.bssid, it.rssi) }
}
