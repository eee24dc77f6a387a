/*
 * Server, cloud and MQTT settings carried inside CloudCredentials.
 */
package com.cyteria.home.ble.pairing

class ConfigParams(
    val serverBaseUrl: String,
    val registryRegion: String,
    val cloudProject: String,
    val mqttUrl: String,
    val mqttPort: Int,
)
