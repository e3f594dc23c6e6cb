/*
 * Shows a list of four account actions and routes the tapped index to a follow-up dialog or to
 * logout. Indexes 0 to 2 open the password, phone and account-destroying dialogs with the same
 * activity. Any other index, which is the fourth item, logs the user out.
 */
package com.soldator.wechatclear.dialog

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.soldator.wechatclear.R
import com.dratevio.user_module.UserManager

/**
 * 账户设置对话框: the account actions of the logged-in user, opened from the drawer header.
 */
class AccountSettingsDialog(context: Context) : MaterialAlertDialogBuilder(context, R.style.ThemeOverlay_Catalog_MaterialAlertDialog_FilledButton) {

    fun show(activity: FragmentActivity) {
        setItems(arrayOf("修改密码", "修改绑定手机", "注销账户", "退出登录")) { _, which ->
            when (which) {
                0 -> ChangePasswordDialog(activity).show(activity)
                1 -> ChangePhoneDialog(activity).show(activity)
                2 -> DestroyAccountDialog(activity).show(activity)
                else -> UserManager.logout(activity)
            }
        }
        setNegativeButton("取消", null)
        // show() builds and displays the dialog in one step, so the background goes on the window
        // after the dialog is already shown.
        show().window?.setBackgroundDrawableResource(R.drawable.dialog_background)
    }
}
