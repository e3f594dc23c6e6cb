/*
 * Runs a password-confirmed account-deletion dialog. show() stores the activity, creates and shows
 * the non-cancelable dialog, and then wires its buttons. The positive button checks that the
 * password is not empty, starts the spinner and calls UserManager.deleteAccount with this as the
 * ResultCallback. onResult stops the spinner. On success it dismisses the dialog, shows a
 * one-button notice and removes the view model's current user through UserSession. On failure it
 * shows msg and leaves the dialog open.
 */
package com.soldator.wechatclear.dialog

import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.soldator.wechatclear.R
import com.soldator.wechatclear.permission.DialogFactory
import com.dratevio.user_module.UserManager
import com.dratevio.user_module.callback.ResultCallback
import com.dratevio.user_module.pay.UserSession
import com.dratevio.user_module.viewmodel.UserViewModel

class DestroyAccountDialog : MaterialAlertDialogBuilder, ResultCallback {
    private val inflater: LayoutInflater
    var dialog: AlertDialog? = null
        private set
    /**
     * Null until show(). onResult dereferences it with !!, so show() must run before any result
     * arrives.
     */
    private var activity: FragmentActivity? = null
    /**
     * The single inflated layout, used for the password lookup, the spinner and Snackbars.
     */
    val view: View;


    constructor(context: Context) : super(context, R.style.ThemeOverlay_Catalog_MaterialAlertDialog_FilledButton) {
        inflater = LayoutInflater.from(context)
        view = inflater.inflate(R.layout.dialog_destory_account, null, false)
    }


    /**
     * Buttons can only be fetched with getButton after dialog.show(), so the listeners are set
     * below it.
     */
    fun show(activity: FragmentActivity) {
        this.activity = activity

        setTitle("注销账户")
        setNegativeButton("取消", null)
        setPositiveButton("确定", null)

        dialog = create()

        dialog?.setCancelable(false)

        dialog?.setView(view)
        dialog?.show()

        val swipeLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe)
        // Pull-to-refresh is disabled. The layout serves only as a spinner that is turned on
        // before deleteAccount and off in onResult.
        swipeLayout.isEnabled = false

        dialog?.getButton(DialogInterface.BUTTON_NEGATIVE)?.setOnClickListener {
            hideKeyboard()
            dialog?.dismiss()
        }
        // Setting the listener after show() overrides auto-dismiss, so an empty password leaves
        // the dialog open.
        dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
            val passInputEditText = view.findViewById<TextInputEditText>(R.id.passInputEditText)
            if (TextUtils.isEmpty(passInputEditText?.text.toString())) {
                Snackbar.make(view, "密码不能为空", Snackbar.LENGTH_SHORT).show()
            } else {
                val swipeLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe)
                swipeLayout.isRefreshing = true
                UserManager.deleteAccount(activity,view.findViewById<TextInputEditText>(R.id.passInputEditText)?.text.toString(),this)
                hideKeyboard()
            }

        }


        dialog?.window?.setBackgroundDrawableResource(R.drawable.dialog_background)
    }





    /**
     * The spinner is cleared before branching, so it stops on both success and failure.
     */
    override fun onResult(success: Boolean, msg: String) {
        val swipeLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe)
        swipeLayout.isRefreshing = false
        if (success) {
            //这下面的代码是成功之后要做的处理
            dialog?.dismiss()
            val vipWindow = DialogFactory.createOneButtonDialog(activity, "注销账户", "账户注销已经注销", "确定",null).show()
            // show() has just attached the window, so window is set here.
            vipWindow.window!!.setBackgroundDrawableResource(R.drawable.dialog_background)
            // deleteAccount may already have cleared the view model's user, so there may be none
            // left to delete here.
            val userViewModel = ViewModelProviders.of(activity!!).get(UserViewModel::class.java)
            val user = userViewModel.userLiveData.value;
            if (user != null) UserSession.deleteUser(activity!!,user)
        } else {
            Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show()
        }
    }

    fun hideKeyboard() {
        val focus = dialog?.currentFocus
        if (focus is TextView) {
            val inputManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(focus.windowToken, 0)
        }
    }


}
