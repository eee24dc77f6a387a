/*
 * VPairSDK calls shouldSelect after the scan, onEvent per stage, and onFinish when a session
 * succeeds or fails.
 */
package com.cyteria.home.ble.sdk

import com.cyteria.home.ble.Result
import com.cyteria.home.ble.pairing.esp.CyteriaDeviceDesc

interface PairingListener {
    fun shouldSelect(wifiList: List<EspWifiItem>)

    fun onEvent(event: EspPairingEvent, deviceDesc: CyteriaDeviceDesc?)

    fun onFinish(result: Result<CyteriaDeviceDesc>)
}
