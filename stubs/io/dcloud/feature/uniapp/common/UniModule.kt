// Stand-in for the uni-app runtime's module base class, which the host sets up.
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
