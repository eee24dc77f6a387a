/*
 * Pairing stages; value is the constant's name, e.g. Connected gives "Connected".
 */
package com.cyteria.home.ble.sdk

enum class EspPairingEvent {
    Connected, WifiScan, SentCloudDetails, StagePairWithCloud, Paired, NotifyPairingComplete,
    CheckOTA, PerformOTA, Rebooted, RebootedToFactory;

    val value: String
        get() = name
}
