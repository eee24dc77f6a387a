/*
 * Pairing outcome: VPairSDK fills result on success, throwable on failure.
 */
package com.cyteria.home.ble

class Result<T>(val isSuccessfull: Boolean, val result: T?, val throwable: Throwable?)
