/*
 * Device description passed with each pairing event and the final result.
 */
package com.cyteria.home.ble.pairing.esp

class CyteriaDeviceDesc(val mac: String, val host: String?, val name: String, val deviceId: String?)
