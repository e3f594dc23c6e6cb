/*
 * Runs a dialog that changes the account's bound phone number, using the password, the new number
 * and an SMS code. show() must be called first: it stores the activity, builds and shows the
 * AlertDialog, attaches the shared view, and only then wires the buttons. The code button calls
 * UserManager.requestSmsCode, and onResult either starts a 60-second countdown or re-enables the
 * button. The countdown is driven by runnable and refreshCodeButton, which repost each other on
 * the code button. The positive button calls UserManager.changePhone, and onResultWithData stops
 * the spinner, publishes the new user and vip to the activity's UserViewModel, and swaps in a
 * success dialog.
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
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.soldator.wechatclear.R
import com.soldator.wechatclear.permission.DialogFactory
import com.dratevio.user_module.UserManager
import com.dratevio.user_module.callback.ResultDispatcher
import com.dratevio.user_module.model.User
import com.dratevio.user_module.model.Vip
import com.dratevio.user_module.viewmodel.UserViewModel

class ChangePhoneDialog : MaterialAlertDialogBuilder, ResultDispatcher{
    /**
     * Used only in the constructor to inflate view.
     */
    private val inflater: LayoutInflater
    /**
     * Null until show() calls create().
     */
    var dialog: AlertDialog? = null
        private set
    /**
     * Set by show(). runnable, the positive button and onResultWithData all read it.
     */
    var activity: FragmentActivity? = null
        private set
    /**
     * The single inflated layout. Every field lookup and Snackbar in this class goes through it.
     */
    val view: View;
    /**
     * Seconds left before the code button is re-enabled. onResult sets it to 60 on success and to
     * 0 on failure, and runnable decrements it once per second.
     */
    var countdown = 0

    /**
     * The layout is inflated once, with no parent, and reused for every lookup and Snackbar. It is
     * attached in show() only after create().
     */
    constructor(context: Context) : super(context, R.style.ThemeOverlay_Catalog_MaterialAlertDialog_FilledButton) {
        inflater = LayoutInflater.from(context)
        view = inflater.inflate(R.layout.dialog_change_phone, null, false)
    }

    // Shows the remaining seconds on the code button and schedules the next tick
    private val runnable = Runnable { run {
            // Ticks that fire before show() has set the activity do nothing.
            if (activity == null) return@Runnable
            activity?.runOnUiThread {
                val btn = view.findViewById<MaterialButton>(R.id.getCodeBtn)
                btn?.text = "${countdown}s 后重新获取"
                countdown--
                refreshCodeButton()
            }
        }
    }


    /**
     * A countdown of 0 or less restores the button and ends the chain. Any positive value
     * schedules one more tick a second later, so 60 gives sixty ticks showing 60 down to 1, and
     * then the button is re-enabled.
     */
    private fun refreshCodeButton() {
        if (countdown <= 0) {
            val btn = view.findViewById<MaterialButton>(R.id.getCodeBtn)
            btn?.isEnabled = true
            btn?.text = "重新获取"
            return
        }
        val btn = view.findViewById<MaterialButton>(R.id.getCodeBtn)
        // Removing any pending tick first keeps at most one tick queued, so a second successful
        // code request restarts the count instead of doubling its speed.
        btn?.removeCallbacks(runnable)
        btn?.postDelayed(runnable, 1000)
    }

    /**
     * Buttons can only be fetched with getButton after dialog.show(), so the listeners are set
     * below it.
     */
    fun show(activity: FragmentActivity) {
        this.activity = activity
        setTitle("修改绑定手机")
        setNegativeButton("取消", null)
        setPositiveButton("修改绑定手机", null)
        dialog = create()
        // Back presses and outside taps are ignored. Only the negative button or a successful
        // change closes the dialog.
        dialog?.setCancelable(false)
        dialog?.setView(view)
        dialog?.show()
        val swipeLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe)
        // Disabling the layout blocks pull-to-refresh. It is used only as a busy spinner, switched
        // from code.
        swipeLayout.isEnabled = false
        dialog?.getButton(DialogInterface.BUTTON_NEGATIVE)?.setOnClickListener {
            hideKeyboard()
            dialog?.dismiss()
        }
        // Replacing the listener after show() bypasses the builder's auto-dismiss, so a failed
        // check leaves the dialog open with the input intact.
        dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener(View.OnClickListener {
            val passInputEditText = view.findViewById<TextInputEditText>(R.id.passInputEditText)
            if (TextUtils.isEmpty(passInputEditText?.text.toString())) {
                Snackbar.make(view, "密码不能为空", Snackbar.LENGTH_SHORT).show()
                return@OnClickListener
            }
            val phoneInputEditText = view.findViewById<TextInputEditText>(R.id.phoneInputEditText)
            if (TextUtils.isEmpty(phoneInputEditText?.text.toString())) {
                Snackbar.make(view, "手机号不能为空", Snackbar.LENGTH_SHORT).show()
                return@OnClickListener
            }
            val codeEditText = view.findViewById<TextInputEditText>(R.id.codeInputEditText)
            if (TextUtils.isEmpty(codeEditText?.text.toString())) {
                Snackbar.make(view, "验证码不能为空", Snackbar.LENGTH_SHORT).show()
                return@OnClickListener
            }
            val phone = view.findViewById<TextInputEditText>(R.id.phoneInputEditText)?.text.toString()
            val pass = view.findViewById<TextInputEditText>(R.id.passInputEditText)?.text.toString()
            val code = view.findViewById<TextInputEditText>(R.id.codeInputEditText)?.text.toString()
            val swipeLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe)
            // Only onResultWithData clears this spinner.
            swipeLayout.isRefreshing = true
            UserManager.changePhone(phone,pass,code, this,activity!!)
            hideKeyboard()
        })
        // Requesting a code needs the password and the phone number, but not the code field.
        view.findViewById<MaterialButton>(R.id.getCodeBtn).setOnClickListener {
            val pass = view.findViewById<TextInputEditText>(R.id.passInputEditText)?.text.toString()
            if (TextUtils.isEmpty(pass)) {
                Snackbar.make(view, "密码不能为空", Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val phone = view.findViewById<TextInputEditText>(R.id.phoneInputEditText)
            if (TextUtils.isEmpty(phone?.text.toString())) {
                Snackbar.make(view, "手机号不能为空", Snackbar.LENGTH_SHORT).show()
                return@setOnClickListener
            } else {
                val btn = view.findViewById<MaterialButton>(R.id.getCodeBtn)
                // The button stays disabled until onResult either re-enables it on failure or the
                // countdown reaches 0.
                btn.isEnabled = false
                btn?.text = "正在获取"

                val phoneNumber = view.findViewById<TextInputEditText>(R.id.phoneInputEditText)?.text.toString()
                UserManager.requestSmsCode(phoneNumber,context,this)
            }
        }
        dialog?.window?.setBackgroundDrawableResource(R.drawable.dialog_background)
    }



    /**
     * On success, any error shown on the code field is cleared and the countdown starts at 60. On
     * failure, the button is reset at once and msg is shown.
     */
    override fun onResult(success: Boolean, msg: String) {
        if (success) {
            countdown = 60
            view.findViewById<TextInputLayout>(R.id.codeInputLayout)?.setErrorEnabled(false)

            refreshCodeButton()
        } else {
            countdown = 0
            view.findViewById<MaterialButton>(R.id.getCodeBtn)?.isEnabled = true
            view.findViewById<MaterialButton>(R.id.getCodeBtn)?.text = "重新获取"
            Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * The spinner is stopped on both outcomes. On failure the dialog stays open and msg is shown.
     */
    override fun onResultWithData(success: Boolean, msg: String,  user: User?,vip: Vip?) {
        val swipeLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe)
        swipeLayout.isRefreshing = false
        if (success) {
            // The view model is scoped to the activity, so observers elsewhere in that activity
            // see the new user and vip. The !! below throws if show() never set the activity.
            val userViewModel = activity?.let { ViewModelProviders.of(it).get(UserViewModel::class.java) }
            userViewModel!!.userLiveData.setValue(user)
            userViewModel.vipLiveData.setValue(vip)
            //这下面的代码是成功之后要做的处理
            dialog?.dismiss()
            // The confirmation is built on the activity, not this builder, so it outlives the
            // dismissed dialog.
            val vipWindow = DialogFactory.createOneButtonDialog(activity, "修改绑定手机", "修改绑定手机成功", "确定",null).show()
            vipWindow.window?.setBackgroundDrawableResource(R.drawable.dialog_background)
        } else {
            Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show()
        }
    }


    /**
     * Only a focused TextView, which includes the edit fields, has its keyboard hidden, through
     * that view's window token. With no focus, nothing happens.
     */
    fun hideKeyboard() {
        val focus = dialog?.currentFocus
        if (focus is TextView) {
            val inputManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(focus.windowToken, 0)
        }
    }

}
