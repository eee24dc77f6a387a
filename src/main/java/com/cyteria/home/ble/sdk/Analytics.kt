/*
 * The handler receives a finished session's events, one component per event.
 */
package com.cyteria.home.ble.sdk

class AnalyticsComponents(val event: EspPairingEvent)

interface AnalyticsHandler {
    fun log(components: ArrayList<AnalyticsComponents>)
}
