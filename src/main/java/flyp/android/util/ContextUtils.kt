/*
 * Checks runtime permissions and shows confirmation dialogs for an activity. checkPermissions runs
 * its listener at once if everything is granted; otherwise it asks the system for the missing
 * permissions. The activity's onRequestPermissionsResult is expected to pass the results to
 * handlePermissionResult. That function either runs the listener or shows one dialog through
 * showDialog. The dialog can retry the request, open the app's settings screen, or finish the
 * activity.
 */
package flyp.android.util

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import flyp.android.R

/**
 * Default request code for checkPermissions; the same value comes back in
 * onRequestPermissionsResult, so callers can match on it.
 */
const val PERMISSION_CODE = 111

/**
 * Check permissions
 * Return false, system requests permissions and system will invoke [AppCompatActivity.onRequestPermissionsResult].
 * Return true, all permissions were granted and [listener] invoked.
 * */
fun AppCompatActivity.checkPermissions(vararg permissions: String, requestCode: Int = PERMISSION_CODE, listener: () -> Unit): Boolean {
    // Only permissions not yet granted are collected, so with three requested and two granted, the
    // system request carries just one.
    val missed: MutableList<String> = ArrayList()
    permissions.forEach {
        if (ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED) {
            missed.add(it)
        }
    }
    if (missed.isNotEmpty()) {
        // The request is asynchronous and the listener is not called on this path; the result
        // arrives later through onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, missed.toTypedArray(), requestCode)
        return false
    }
    listener()
    return true
}

/**
 * Handle permission request intent's result.
 * */
@RequiresApi(Build.VERSION_CODES.M)
fun AppCompatActivity.handlePermissionResult(permissions: Array<String>, grantResults: IntArray, listener: () -> Unit) {
    val denied = ArrayList<String>()
    // grantResults is index-aligned with permissions, so each denied result maps to the permission
    // at the same index.
    grantResults.forEachIndexed { index, result ->
        if (result == PackageManager.PERMISSION_DENIED) {
            denied.add(permissions[index])
        }
    }
    if (denied.isEmpty()) {
        listener()
        return
    }
    // One dialog is shown for the denied permissions, preferring one that still allows a rationale.
    (denied.firstOrNull { shouldShowRequestPermissionRationale(it) } ?: denied.first()).let { permission ->
        if (shouldShowRequestPermissionRationale(permission)) {
            // A rationale is still allowed, so retrying is possible; checkPermissions re-filters
            // the original list and requests only those still missing.
            val msg = getString(R.string.permissions_description)
            showDialog("", msg, positive = {
                it.dismiss()
                checkPermissions(*permissions, listener = listener)
            }, negative = {
                it.dismiss()
                finish()
            })
        } else {
            // No rationale after a denial means the system will not prompt again, so only the
            // app's settings screen can grant it.
            val msg = getString(R.string.permissions_denied_description)
            val positiveLabel = getString(R.string.permissions_settings)
            // Both buttons finish the activity; the positive one first opens this package's
            // app-details settings page.
            showDialog("", msg, positiveLabel = positiveLabel, positive = {
                it.dismiss()
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
                        .apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
                        .run { this@handlePermissionResult.startActivity(this) }
                finish()
            }, negative = {
                it.dismiss()
                finish()
            })
        }
    }
}

/**
 * Show dialog
 * */
fun Context.showDialog(title: String, msg: String, positiveLabel: String = getString(android.R.string.ok), positive: ((DialogInterface) -> Unit), negativeLabel: String = getString(android.R.string.cancel), negative: ((DialogInterface) -> Unit)): AlertDialog =
        AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(positiveLabel) { dialogInterface, i -> positive.invoke(dialogInterface) }
                .setNegativeButton(negativeLabel) { dialogInterface, i -> negative.invoke(dialogInterface) }
                .create().apply { show() }
