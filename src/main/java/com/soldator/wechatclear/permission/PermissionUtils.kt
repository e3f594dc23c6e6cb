/*
 * Makes sure READ_PHONE_STATE is granted on API 23 and above. If it is missing, the request starts
 * with code 300, either directly or from a one-button dialog when the system says a rationale
 * should be shown. A true result means the permission is granted or the device runs below API 23.
 * A false result means a request is pending, and its answer reaches the activity's
 * onRequestPermissionsResult under code 300.
 */
package com.soldator.wechatclear.permission

import android.app.Activity
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.soldator.wechatclear.R

object PermissionUtils {

    fun ensurePhoneStatePermission(activity: Activity, msg: String): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val needCheckPermission = ArrayList<String>()
            val permission = android.Manifest.permission.READ_PHONE_STATE
            val checkResult = activity.checkSelfPermission(permission)

            if (checkResult != PackageManager.PERMISSION_GRANTED) {
                needCheckPermission.add(permission)
            }

            // The list holds at most one entry, so index 0 is the only permission checked.
            if (needCheckPermission.size != 0) {
                // When a rationale is due, the dialog explains first and its button makes the request.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, needCheckPermission[0])) {
                    //用户已经拒绝过一次，再次弹出权限申请对话框需要给用户一个解释
                    val dialog = DialogFactory.createOneButtonDialog(activity, "权限管理", msg, "确定",
                        DialogInterface.OnClickListener { _, _ -> activity.requestPermissions(needCheckPermission.toTypedArray(), 300) }).show()
                    // The background is applied only when the dialog has a window.
                    dialog.window?.setBackgroundDrawableResource(R.drawable.dialog_background)
                } else {
                    val array = needCheckPermission.toTypedArray()
                    activity.requestPermissions(array, 300)
                }

                // Returns before the user answers, so callers must wait for the permission result
                // rather than retry at once.
                return false
            }
        }

        return true
    }

}
