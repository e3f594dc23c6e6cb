/*
 * Shows a registration dialog that collects a phone number, password and SMS code, asks
 * UserManager for a code and then registers, with UserManager reporting back through this object's
 * ResultDispatcher callbacks. show must be called first: it stores the activity, builds and
 * displays the AlertDialog, and only then wires the dialog buttons. onResult handles the code
 * request and drives a one-second countdown on the code button through countdownTask and
 * updateCodeButton. onResultWithData handles registration and publishes the user and vip into the
 * activity's UserViewModel. Cancelling closes this dialog and opens LoginDialog.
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
import com.dratevio.user_module.UserManager
import com.dratevio.user_module.callback.ResultDispatcher
import com.dratevio.user_module.model.User
import com.dratevio.user_module.model.Vip
import com.dratevio.user_module.viewmodel.UserViewModel

/**
 * 注册账户对话框
 */
class RegisterDialog(context: Context) :
    MaterialAlertDialogBuilder(
        context, R.style.ThemeOverlay_Catalog_MaterialAlertDialog_FilledButton
    ), ResultDispatcher {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    var dialog: AlertDialog? = null
        private set
    /**
     * Inflated once at construction, and every findViewById in this class searches this view.
     */
    val view: View = inflater.inflate(R.layout.fragment_singup_dialog, null, false)
    /**
     * Seconds left before the code button is re-enabled. Zero or less means no countdown is
     * running.
     */
    var countdown = 0
    /**
     * Set only by show. countdownTask stops ticking while it is null, and several callbacks
     * dereference it with !!.
     */
    var activity: FragmentActivity? = null
        private set

    /**
     * Each tick shows the current value, then decrements and reschedules. From 60, the label reads
     * "60s" and the value becomes 59. When the label reads "1s", the value drops to 0 and
     * updateCodeButton re-enables the button.
     */
    private val countdownTask = Runnable {
        if (activity == null) {
            return@Runnable
        }
        activity?.runOnUiThread {
            view.findViewById<MaterialButton>(R.id.getCodeBtn)?.text = "${countdown}s 后重新获取"
            countdown -= 1
            updateCodeButton()
        }
    }

    private fun updateCodeButton() {
        if (countdown <= 0) {
            view.findViewById<MaterialButton>(R.id.getCodeBtn)?.isEnabled = true
            view.findViewById<MaterialButton>(R.id.getCodeBtn)?.text = "重新获取"
        } else {
            // Removing before posting leaves at most one pending tick, so repeated calls never run
            // the countdown faster than once per second.
            view.findViewById<MaterialButton>(R.id.getCodeBtn)?.removeCallbacks(countdownTask)
            view.findViewById<MaterialButton>(R.id.getCodeBtn)?.postDelayed(countdownTask, 1000)
        }
    }

    fun show(activity: FragmentActivity) {
        this.activity = activity
        setTitle("注册账户")
        setNegativeButton("取消", null)
        setPositiveButton("注册并登录", null)
        // A code is requested only once the phone is filled and the password has at least 8
        // characters. The button stays disabled until onResult.
        view.findViewById<MaterialButton>(R.id.getCodeBtn).setOnClickListener {
            val phone = view.findViewById<TextInputEditText>(R.id.phoneInputEditText)?.text.toString()
            val pass = view.findViewById<TextInputEditText>(R.id.passInputEditText)?.text.toString()
            if (TextUtils.isEmpty(phone)) {
                Snackbar.make(view, "手机号不能为空", Snackbar.LENGTH_SHORT).show()
            } else if (TextUtils.isEmpty(pass)) {
                Snackbar.make(view, "密码不能为空", Snackbar.LENGTH_SHORT).show()
            } else if (pass.length >= 8) {
                view.findViewById<MaterialButton>(R.id.getCodeBtn)?.isEnabled = false
                view.findViewById<TextInputLayout>(R.id.phoneInputLayout).isErrorEnabled = false
                view.findViewById<MaterialButton>(R.id.getCodeBtn)?.text = "正在获取"
                UserManager.requestSmsCode(phone, context, this)
            } else {
                Snackbar.make(view, "密码不能少于八位", Snackbar.LENGTH_SHORT).show()
            }
        }
        dialog = create()
        dialog?.setCancelable(false)
        dialog?.setView(view)
        dialog?.show()
        // The swipe layout serves only as a progress spinner, so pull-to-refresh is turned off.
        view.findViewById<SwipeRefreshLayout>(R.id.swipe).isEnabled = false
        // getButton returns the buttons only after show. Replacing the listener here keeps the
        // dialog open while input is checked.
        dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
            //注册按钮点击事件
            val phone = view.findViewById<TextInputEditText>(R.id.phoneInputEditText)?.text.toString()
            val code = view.findViewById<TextInputEditText>(R.id.codeInputEditText)?.text.toString()
            val pass = view.findViewById<TextInputEditText>(R.id.passInputEditText)?.text.toString()
            // The checks run in order, and only the first failing one shows its message.
            when {
                TextUtils.isEmpty(phone) -> {
                    Snackbar.make(view, "手机号不能为空", Snackbar.LENGTH_SHORT).show()
                }
                TextUtils.isEmpty(pass) -> {
                    Snackbar.make(view, "密码不能为空", Snackbar.LENGTH_SHORT).show()
                }
                pass.length < 8 -> {
                    Snackbar.make(view, "密码不能少于八位", Snackbar.LENGTH_SHORT).show()
                }
                TextUtils.isEmpty(code) -> {
                    Snackbar.make(view, "验证码不能为空", Snackbar.LENGTH_SHORT).show()
                }
                else -> {
                    // 通过输入框校验
                    view.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = true
                    // The spinner keeps running until onResultWithData stops it.
                    UserManager.register(phone, pass, code, this, activity!!)
                    hideKeyboard()
                }
            }
        }
        dialog?.getButton(DialogInterface.BUTTON_NEGATIVE)?.setOnClickListener {
            hideKeyboard()
            dialog?.dismiss()
            // Cancelling here always switches to the login dialog rather than just closing.
            LoginDialog(context).show(activity!!)
        }
        dialog?.window?.setBackgroundDrawableResource(R.drawable.dialog_background)
    }

    /**
     * Called after the SMS code request. On success the button stays disabled from the click while
     * a 60-second countdown starts. On failure it is re-enabled at once and the message is shown.
     */
    override fun onResult(success: Boolean, msg: String) {
        if (success) {
            countdown = 60
            view.findViewById<TextInputLayout>(R.id.newPassInputLayout)?.isErrorEnabled = false
            updateCodeButton()
        } else {
            countdown = 0
            view.findViewById<MaterialButton>(R.id.getCodeBtn)?.isEnabled = true
            view.findViewById<MaterialButton>(R.id.getCodeBtn)?.text = "重新获取"
            Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Called after registration. On success the user and vip go into the activity-scoped
     * UserViewModel before the dialog closes. On failure the dialog stays open for another try.
     */
    override fun onResultWithData(success: Boolean, msg: String, user: User?, vip: Vip?) {
        view.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
        if (success) {
            val viewModel = ViewModelProviders.of(activity!!).get(UserViewModel::class.java)
            viewModel.userLiveData.value = (user)
            viewModel.vipLiveData.value = (vip)
            dialog?.dismiss()
        } else {
            Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show()
        }
    }

    //隐藏虚拟键盘
    fun hideKeyboard() {
        // This local shadows the view field. The keyboard is hidden only when the focused view is
        // a TextView.
        val view = dialog?.currentFocus
        if (view is TextView) {
            val im = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

}
