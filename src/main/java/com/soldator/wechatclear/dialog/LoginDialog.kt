/*
 * Shows a login dialog that switches between password login and SMS-code login by rewiring one
 * input field and one button. buildDialog creates and shows the AlertDialog, then attaches the
 * real button listeners. Login and code requests go to UserManager with this object as the
 * ResultDispatcher. onResult handles the SMS-code reply and starts a countdown that re-posts a
 * Runnable on the get-code button once per second. onResultWithData puts the user and vip into the
 * activity's UserViewModel and reports to the LoginListener. activity must be set through show or
 * showWithListener before the dialog does anything.
 */
package com.soldator.wechatclear.dialog

import android.content.Context
import android.content.DialogInterface
import android.text.InputType
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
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
import com.dratevio.user_module.UserManager
import com.dratevio.user_module.UserApi
import com.dratevio.user_module.UuidStore
import com.dratevio.user_module.callback.ResultDispatcher
import com.dratevio.user_module.callback.StatusCallback
import com.dratevio.user_module.model.User
import com.dratevio.user_module.model.Vip
import com.dratevio.user_module.viewmodel.UserViewModel

// The views of dialog_login, looked up by id.
private val View.swipe: SwipeRefreshLayout get() = findViewById(R.id.swipe)!!
private val View.getCodeBtn: MaterialButton get() = findViewById(R.id.getCodeBtn)!!
private val View.phoneInputEditText: TextInputEditText get() = findViewById(R.id.phoneInputEditText)!!
private val View.phoneInputLayout: TextInputLayout get() = findViewById(R.id.phoneInputLayout)!!
private val View.codeInputEditText: TextInputEditText get() = findViewById(R.id.codeInputEditText)!!
private val View.newPassInputLayout: TextInputLayout get() = findViewById(R.id.newPassInputLayout)!!
private val View.loginByCode: TextView get() = findViewById(R.id.loginByCode)!!

/**
 * The builder doubles as the dispatcher, so the UserManager replies come back to this same object
 * that holds the views.
 */
class LoginDialog(context: Context) : MaterialAlertDialogBuilder(context, R.style.ThemeOverlay_Catalog_MaterialAlertDialog_FilledButton), ResultDispatcher {

    private val inflater = LayoutInflater.from(context)
    val view = inflater.inflate(R.layout.dialog_login, null, false)
    /**
     * True means password mode: the positive button calls passwordLogin and getCodeBtn opens
     * ResetPasswordDialog. False means SMS mode.
     */
    var codeLoginMode = true
    var activity: FragmentActivity? = null
    var dialog: AlertDialog? = null
    internal var listener: LoginListener? = null
    internal var callback: StatusCallback? = null
    /**
     * Seconds left before a new code may be requested. It is set to 60 on a successful request and
     * drops by one per tick.
     */
    internal var countdown: Int = 0
    /**
     * Each tick shows the current value and then decrements it. For example, 60 shows "60s" and
     * leaves 59. When 1 is shown it leaves 0, so refreshCountdown re-enables the button instead of
     * posting again.
     */
    private val countdownRunnable = Runnable {
        if (activity == null) {
            return@Runnable
        }
        activity?.runOnUiThread {
            view.findViewById<MaterialButton?>(R.id.getCodeBtn)?.text = "$countdown" + "s 后重新获取"
            countdown--
            refreshCountdown()
        }
    }
    /**
     * When true, a successful login also calls rateVip and forwards that status to callback.
     */
    var autoLogin = false

    /**
     * Same as show, but also keeps the listener that onResultWithData notifies.
     */
    fun showWithListener(activity: FragmentActivity, listener: LoginListener) {
        this.activity = activity
        this.listener = listener
        buildDialog()
    }

    fun show(activity: FragmentActivity) {
        this.activity = activity
        buildDialog()
    }

    /**
     * Returns without showing anything when activity is null.
     */
    private fun buildDialog() {
        if (activity == null) {
            return
        }
        setTitle("登录到账户")
        // The null listeners only make the buttons exist. The real handlers are set on the buttons
        // after show, so a click no longer dismisses the dialog automatically and failed
        // validation can keep it open.
        setNeutralButton("取消", null)
        setNegativeButton("注册", null)
        setPositiveButton("登录", null)
        val swipe = view.findViewById<SwipeRefreshLayout>(R.id.swipe)
        // Pull-to-refresh is switched off. The layout serves only as a busy indicator through
        // isRefreshing.
        swipe.isEnabled = false
        // With codeLoginMode true this button opens ResetPasswordDialog. With it false, it
        // requests an SMS code, and the reply arrives in onResult.
        view.getCodeBtn.setOnClickListener {
            if (codeLoginMode) {
                dialog?.dismiss()
                ResetPasswordDialog(activity!!).show(activity!!)
            } else {
                val phoneNumber = view.phoneInputEditText.text.toString()
                // Only the length is checked here: exactly 11 characters. Digits are not verified.
                if (phoneNumber.length != 11) {
                    view.phoneInputLayout.error = "手机号不正确"
                    return@setOnClickListener
                }
                // The button stays disabled until onResult fails or the countdown reaches 0.
                view.getCodeBtn?.isEnabled = false
                view.phoneInputLayout.isErrorEnabled = false
                view.getCodeBtn?.text = "正在获取"
                UserManager.requestSmsCode(phoneNumber, context, this)
            }
        }
        dialog = create()
        // Not cancelable, so only the cancel button, the mode-specific buttons or a successful
        // login close it.
        dialog?.setCancelable(false)
        dialog?.setView(view)
        dialog?.show()
        // Hides the keyboard before dismissing so it does not stay open over the activity.
        dialog?.getButton(DialogInterface.BUTTON_NEUTRAL)?.setOnClickListener {
            hideKeyboard()
            dialog?.dismiss()
        }
        dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
            if (codeLoginMode) {
                // Fields are checked in order and only the first empty one is reported.
                if (TextUtils.isEmpty(view.phoneInputEditText?.text.toString())) {
                    Snackbar.make(view, "手机号不能为空", Snackbar.LENGTH_SHORT).show()
                } else if (TextUtils.isEmpty(view.codeInputEditText?.text.toString())) {
                    Snackbar.make(view, "密码不能为空", Snackbar.LENGTH_SHORT).show()
                } else {
                    val phoneNumber = view.phoneInputEditText?.text.toString()
                    val code = view.codeInputEditText?.text.toString()
                    // The spinner is cleared again in onResultWithData.
                    view.swipe.isRefreshing = true
                    UserManager.passwordLogin(phoneNumber, code, this, activity!!)
                }
            } else {
                if (TextUtils.isEmpty(view.phoneInputEditText?.text.toString())) {
                    Snackbar.make(view, "手机号不能为空", Snackbar.LENGTH_SHORT).show()
                } else if (TextUtils.isEmpty(view.codeInputEditText?.text.toString())) {
                    Snackbar.make(view, "验证码不能为空", Snackbar.LENGTH_SHORT).show()
                } else {
                    val phoneNumber = view.phoneInputEditText?.text.toString()
                    val code = view.codeInputEditText?.text.toString()
                    view.swipe.isRefreshing = true
                    UserManager.loginWithSms(phoneNumber, code, this, activity!!)
                }
            }
            // Runs after every positive click, including ones that failed validation.
            hideKeyboard()
        }
        dialog?.getButton(DialogInterface.BUTTON_NEGATIVE)?.setOnClickListener {
            dialog?.dismiss()
            RegisterDialog(context).show(activity!!)
        }
        // Toggles the mode and clears the shared field so a password never carries over as a code,
        // or the reverse.
        view.loginByCode.setOnClickListener {
            if (codeLoginMode) {
                codeLoginMode = false
                view.codeInputEditText.setText(null)
                view.getCodeBtn.text = "获取验证码"
                view.newPassInputLayout.hint = "验证码"
                view.codeInputEditText.transformationMethod = HideReturnsTransformationMethod.getInstance()
                // TYPE_CLASS_NUMBER gives a plain numeric field for the SMS
                // code.
                view.codeInputEditText.inputType = InputType.TYPE_CLASS_NUMBER
                view.loginByCode.text = "密码登录"
            } else {
                codeLoginMode = true
                // Switching back cancels any pending countdown tick and re-enables the button.
                // countdown itself keeps its value.
                view.getCodeBtn?.removeCallbacks(countdownRunnable)
                view.getCodeBtn?.isEnabled = true
                view.codeInputEditText.setText(null)
                view.getCodeBtn.text = "忘记密码"
                view.newPassInputLayout.hint = "密码"
                view.codeInputEditText.transformationMethod = PasswordTransformationMethod.getInstance()
                // TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD restores
                // the masked password field.
                view.codeInputEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                view.loginByCode.text = "验证码登录"
            }
        }
        dialog?.window?.setBackgroundDrawableResource(R.drawable.dialog_background)
    }

    fun setCallback(cb: StatusCallback?) {
        callback = cb
    }

    /**
     * Reply to requestSmsCode. On success it starts the 60-second countdown. On failure it resets
     * the button and shows msg.
     */
    override fun onResult(success: Boolean, msg: String) {
        view.swipe.isRefreshing = false
        if (success) {
            countdown = 60
            view.newPassInputLayout?.isErrorEnabled = false
            refreshCountdown()
        } else {
            countdown = 0
            view.getCodeBtn?.isEnabled = true
            view.getCodeBtn?.text = "重新获取"
            Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Reply to passwordLogin or loginWithSms. On success the dialog closes; on failure it stays
     * open for another try.
     */
    override fun onResultWithData(success: Boolean, msg: String, user: User?, vip: Vip?) {
        view.swipe.isRefreshing = false
        if (success) {
            if (activity != null) {
                // The ViewModel is scoped to the activity, so other observers in that activity
                // receive the logged-in user and vip.
                val userViewModel = ViewModelProviders.of(activity!!).get(UserViewModel::class.java)
                userViewModel.userLiveData.setValue(user)
                userViewModel.vipLiveData.setValue(vip)
                dialog?.dismiss()
                if (autoLogin) {
                    // Needs a non-null user token and a stored UUID; the non-null assertions throw
                    // otherwise.
                    UserApi.instance.rateVip(context, user?.token!!, UuidStore.instance.getUuid(activity!!)!!, object : StatusCallback {
                        override fun onStatus(code: Int, message: String?) {
                            callback?.onStatus(code, message)
                        }
                    })
                }
                // Called after dismiss, whether or not autoLogin started rateVip.
                listener?.onSuccess(user)
            }
        } else {
            if (view != null) {
                Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show()
            }
            listener?.onFailure()
        }
    }

    /**
     * removeCallbacks before postDelayed keeps at most one tick pending, even if a new request
     * succeeds mid-countdown.
     */
    private fun refreshCountdown() {
        if (countdown <= 0) {
            view.getCodeBtn?.isEnabled = true
            view.getCodeBtn?.text = "重新获取"
        } else {
            view.getCodeBtn?.removeCallbacks(countdownRunnable)
            view.getCodeBtn?.postDelayed(countdownRunnable, 1000)
        }
    }

    /**
     * Uses whatever view has focus in the dialog window. Input fields are TextViews, so the soft
     * keyboard for them is hidden.
     */
    fun hideKeyboard() {
        val d = dialog ?: return
        val view = d.currentFocus
        if (view is TextView) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * Receives the outcome of the login calls. onSuccess gets the user that was just stored in the
     * ViewModel.
     */
    interface LoginListener {
        fun onSuccess(user: User?)

        fun onFailure()
    }

}
