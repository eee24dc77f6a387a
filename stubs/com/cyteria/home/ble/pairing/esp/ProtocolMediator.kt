// Stand-in for the sensor device and its BLE pairing protocol. Whoever runs it sets [device]: its
// mac, name and the networks it sees, each with its password (null: it reports no list).
package com.cyteria.home.ble.pairing.esp

import com.cyteria.home.ble.sdk.CloudCredentials

class ProtocolMediator {
    class AccessPoint(val ssid: String, val bssid: String, val rssi: Int)

    class WifiScanResult(val accessPoints: List<AccessPoint>?)

    class Device(val mac: String, val name: String, val networks: Map<AccessPoint, String>?) {
        var credentials: CloudCredentials? = null
    }

    companion object {
        var device: Device? = null
    }

    private var linked: Device? = null
    private var host: String? = null

    private fun link() = linked ?: throw IllegalStateException("not connected to a device")

    private fun desc(deviceId: String?) = link().let { CyteriaDeviceDesc(it.mac, host, it.name, deviceId) }

    fun connect(): CyteriaDeviceDesc {
        linked = device ?: throw IllegalStateException("no device in reach")
        return desc(null)
    }

    fun scanWifi() = WifiScanResult(link().networks?.keys?.toList())

    fun sendWifi(ssid: ByteArray, password: ByteArray): CyteriaDeviceDesc {
        val name = String(ssid, Charsets.UTF_8)
        val network = link().networks?.entries?.find { it.key.ssid == name }
            ?: throw IllegalStateException("network not found: $name")
        if (network.value != String(password, Charsets.UTF_8)) {
            throw IllegalStateException("wrong password for $name")
        }
        host = link().name + ".local"
        return desc(null)
    }

    fun sendCloudDetails(credentials: CloudCredentials) {
        link().credentials = credentials
    }

    fun pairWithCloud(): CyteriaDeviceDesc {
        return desc(link().name + "-" + link().mac.replace(":", ""))
    }

    fun close() {
        linked = null
        host = null
    }
}
