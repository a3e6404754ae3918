// Stand-in for the permission library: asks the system through the activity's result registry.
package com.example.permission

import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

interface IResultCallback {
    fun onResult(isAllGrant: Boolean, grantedPermissions: MutableList<String>, rejectedPermissions: MutableList<String>)
}

class PermissionHelper private constructor(private val activity: ComponentActivity) {

    private var permissions = listOf<String>()

    fun permissions(permissions: List<String>) = apply { this.permissions = permissions }

    /** The system asks for those not yet granted. */
    fun request(callback: IResultCallback) {
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "permission#${System.nanoTime()}", ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            val (granted, rejected) = permissions.partition { result[it] == true }
            callback.onResult(rejected.isEmpty(), granted.toMutableList(), rejected.toMutableList())
        }
        launcher.launch(permissions.toTypedArray())
    }

    companion object {
        fun with(activity: ComponentActivity) = PermissionHelper(activity)
    }
}
