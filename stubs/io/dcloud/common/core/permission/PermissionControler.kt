// Stand-in for the uni-app runtime's permission requests: it asks the Activity, if there is one.
package io.dcloud.common.core.permission

import android.app.Activity

object PermissionControler {
    fun requestPermissions(activity: Activity?, permissions: Array<String>, requestCode: Int) {
        activity?.requestPermissions(permissions, requestCode)
    }
}
