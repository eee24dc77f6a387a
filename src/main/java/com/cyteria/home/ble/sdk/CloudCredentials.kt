/*
 * User token and settings sent to the device before cloud pairing.
 */
package com.cyteria.home.ble.sdk

import com.cyteria.home.ble.pairing.ConfigParams

class CloudCredentials(
    val userId: String,
    val token: String,
    val bindUser: Boolean,
    val configParams: ConfigParams,
)
