/*
 * Runs pairing in two calls that share the mediator and credentials fields. startPairing connects,
 * scans and hands the networks to the listener. resumeConnection then sends the chosen network,
 * the credentials and the cloud step. resumeConnection therefore works only after a startPairing
 * that has not yet finished or been stopped. Each stage goes to the listener and into components,
 * which the analytics handler receives once, at finish.
 */
package com.cyteria.home.ble.sdk

import android.content.Context
import com.cyteria.home.ble.Result
import com.cyteria.home.ble.pairing.esp.CyteriaDeviceDesc
import com.cyteria.home.ble.pairing.esp.ProtocolMediator

/** One pairing session at a time; every failure ends it in onFinish. */
class VPairSDK {
    private var listener: PairingListener? = null
    private var analyticsHandler: AnalyticsHandler? = null
    private var mediator: ProtocolMediator? = null
    private var credentials: CloudCredentials? = null
    /**
     * Events of the current session; cleared by stopPairing.
     */
    private val components = ArrayList<AnalyticsComponents>()

    fun setListener(listener: PairingListener) {
        this.listener = listener
    }

    fun setAnalyticsHandler(handler: AnalyticsHandler) {
        analyticsHandler = handler
    }

    fun startPairing(context: Context, credentials: CloudCredentials) {
        // Closes any earlier session first, so only one mediator is open.
        stopPairing()
        this.credentials = credentials
        val mediator = ProtocolMediator()
        this.mediator = mediator
        session {
            val desc = mediator.connect()
            event(EspPairingEvent.Connected, desc)
            event(EspPairingEvent.WifiScan, desc)
            // A null list from convert() becomes empty, so the listener is still asked to choose.
            listener?.shouldSelect(mediator.scanWifi().convert() ?: emptyList())
        }
    }

    fun resumeConnection(item: EspWifiItem, password: String) {
        session {
            val mediator = mediator ?: throw IllegalStateException("no pairing session")
            val desc = mediator.sendWifi(item.ssid.convert(), password.convert())
            // A null credentials throws NullPointerException, which session also turns into a
            // failed finish.
            mediator.sendCloudDetails(credentials!!)
            event(EspPairingEvent.SentCloudDetails, desc)
            event(EspPairingEvent.StagePairWithCloud, desc)
            val paired = mediator.pairWithCloud()
            event(EspPairingEvent.Paired, paired)
            event(EspPairingEvent.NotifyPairingComplete, paired)
            finish(Result(true, paired, null))
        }
    }

    fun stopPairing() {
        mediator?.close()
        mediator = null
        credentials = null
        components.clear()
    }

    private fun event(event: EspPairingEvent, desc: CyteriaDeviceDesc) {
        components.add(AnalyticsComponents(event))
        listener?.onEvent(event, desc)
    }

    private fun finish(result: Result<CyteriaDeviceDesc>) {
        // Copied because stopPairing then clears components; onFinish runs last, after the
        // cleanup.
        analyticsHandler?.log(ArrayList(components))
        stopPairing()
        listener?.onFinish(result)
    }

    private fun session(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            finish(Result(false, null, e))
        }
    }
}
