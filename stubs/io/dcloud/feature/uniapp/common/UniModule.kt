// Stand-in for the uni-app runtime's module base class: the host sets mUniSDKInstance and passes
// on the answers to permission requests.
package io.dcloud.feature.uniapp.common

open class UniModule {
    lateinit var mUniSDKInstance: UniSDKInstance

    open fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>?,
        grantResults: IntArray?,
    ) {
    }
}
