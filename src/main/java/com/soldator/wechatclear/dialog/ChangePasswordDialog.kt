/*
 * Shows a modal dialog for changing a password: the user enters a phone number, a new password of
 * at least eight characters and an SMS code, and both the code request and the change go to
 * UserManager with this object as the ResultDispatcher. show() must run first, since it stores the
 * activity and creates the dialog around the view inflated in init. onResult starts or cancels a
 * 60-second resend countdown that countdownTask and updateCountdownButton drive together, while
 * onResultWithData ends the spinner and, on success, publishes the returned user and vip.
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

class ChangePasswordDialog(context: Context) : MaterialAlertDialogBuilder(context, R.style.ThemeOverlay_Catalog_MaterialAlertDialog_FilledButton), ResultDispatcher {
    var dialog: AlertDialog? = null
        private set
    /**
     * Seconds left before the code button is re-enabled; onResult sets it to 60 on success and 0
     * on failure, and each tick lowers it by one.
     */
    var countdown = 0
    private val countdownTask: Runnable
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    val view: View
    var activity: FragmentActivity? = null // must be FragmentActivity
        private set

    fun show(activity: FragmentActivity) {
        this.activity = activity
        setTitle("修改密码")
        setNegativeButton("取消", null)
        // Real listeners are attached after show(), when getButton can return the buttons; a
        // listener set on the button itself replaces the auto-dismiss, so a failed check keeps the
        // dialog open.
        setPositiveButton("修改密码", null)
        dialog = create()
        // With cancelling off, back and outside taps do nothing, so the cancel button, which also
        // hides the keyboard, is the usual way out.
        dialog?.setCancelable(false)
        dialog?.setView(view)
        dialog?.show()
        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe)
        // The layout serves only as a progress spinner: pulling is disabled, while isRefreshing
        // still shows the indicator.
        swipeRefreshLayout.isEnabled = false
        dialog?.getButton(DialogInterface.BUTTON_NEGATIVE)?.setOnClickListener { v: View? ->
            hideKeyboard()
            dialog?.dismiss()
        }
        // Checks run in the order phone, empty password, password length, code, and the first
        // failure goes to a Snackbar; for example a filled phone with password "abc" stops at the
        // length check and sends nothing.
        dialog?.getButton(DialogInterface.BUTTON_POSITIVE)?.setOnClickListener {
            val phoneInputEditText = view.findViewById<TextInputEditText>(R.id.phoneInputEditText)
            var errorNotice = ""
            if (TextUtils.isEmpty(phoneInputEditText?.text.toString())) {
                errorNotice = "手机号不能为空"
            } else {
                val passInputEditText = view.findViewById<TextInputEditText>(R.id.passInputEditText)
                if (TextUtils.isEmpty(passInputEditText?.text.toString())) {
                    errorNotice = "密码不能为空"
                } else {
                    val passEditText = view.findViewById<TextInputEditText>(R.id.passInputEditText)
                    if (passEditText?.text.toString().length < 8) {
                        errorNotice = "密码不能少于八位"
                    } else {
                        val codeInputEditText = view.findViewById<TextInputEditText>(R.id.codeInputEditText)
                        if (TextUtils.isEmpty(codeInputEditText?.text.toString())) {
                            errorNotice = "验证码不能为空"
                        } else {
                            val newPass = view.findViewById<TextInputEditText>(R.id.passInputEditText)?.text.toString()
                            val verifyCode = view.findViewById<TextInputEditText>(R.id.codeInputEditText)?.text.toString()
                            val phoneNumber = view.findViewById<TextInputEditText>(R.id.phoneInputEditText)?.text.toString()
                            swipeRefreshLayout.isRefreshing = true
                            // activity!! holds because show() assigned it before wiring this
                            // listener; the spinner started above is stopped in onResultWithData.
                            UserManager.changePassword(
                                phoneNumber, verifyCode, newPass, this, activity!!
                            )
                            hideKeyboard()
                            return@setOnClickListener
                        }
                    }
                }
            }
            Snackbar.make(view, errorNotice, Snackbar.LENGTH_SHORT).show()
        }
        val getCodeBtn = view.findViewById<MaterialButton>(R.id.getCodeBtn)
        // Same checks as submit minus the code field; disabling the button and showing the pending
        // text before the request keeps repeated taps from sending more until a result or the
        // countdown re-enables it.
        getCodeBtn.setOnClickListener {
            val phoneInputEditText = view.findViewById<TextInputEditText>(R.id.phoneInputEditText)
            var errorNotice = ""
            if (TextUtils.isEmpty(phoneInputEditText?.text.toString())) {
                errorNotice = "手机号不能为空"
            } else {
                val passInputEditText = view.findViewById<TextInputEditText>(R.id.passInputEditText)
                if (TextUtils.isEmpty(passInputEditText?.text.toString())) {
                    errorNotice = "密码不能为空"
                } else {
                    val passEditText = view.findViewById<TextInputEditText>(R.id.passInputEditText)
                    if (passEditText?.text.toString().length < 8) {
                        errorNotice = "密码不能少于八位"
                    } else {
                        getCodeBtn.isEnabled = false
                        view.findViewById<TextInputLayout>(R.id.phoneInputLayout).isErrorEnabled = false
                        view.findViewById<MaterialButton>(R.id.getCodeBtn)?.text = "正在获取"
                        val phoneNumber = view.findViewById<TextInputEditText>(R.id.phoneInputEditText).text.toString()
                        UserManager.requestSmsCode(phoneNumber, context, this)
                        return@setOnClickListener
                    }
                }
            }
            Snackbar.make(view, errorNotice, Snackbar.LENGTH_SHORT).show()
        }
        dialog?.window?.setBackgroundDrawableResource(R.drawable.dialog_background)
    }

    /**
     * At zero or below the button is enabled with the resend text; otherwise the next tick is
     * posted one second ahead, removing any pending one first so only a single tick chain runs
     * even if onResult arrives mid-countdown.
     */
    private fun updateCountdownButton() {
        if (countdown <= 0) {
            val getCodeBtn = view.findViewById<MaterialButton>(R.id.getCodeBtn)
            getCodeBtn?.isEnabled = true
            view.findViewById<MaterialButton>(R.id.getCodeBtn)?.text = "重新获取"
        } else {
            view.findViewById<MaterialButton>(R.id.getCodeBtn)?.removeCallbacks(countdownTask)
            view.findViewById<MaterialButton>(R.id.getCodeBtn)?.postDelayed(countdownTask, 1000)
        }
    }

    /**
     * Trace on success: countdown 60 posts the first tick, which after one second shows 60s, drops
     * to 59 and posts again; the tick showing 1s drops it to 0 and the button re-enables at once,
     * about sixty seconds in. On failure the button re-enables now and msg becomes the code
     * field's error.
     */
    override fun onResult(success: Boolean, msg: String) {
        if (success) {
            countdown = 60
            val codeInputLayout = view.findViewById<TextInputLayout>(R.id.codeInputLayout)
            codeInputLayout?.isErrorEnabled = false

            // show countdown on the button
            updateCountdownButton()
        } else {
            countdown = 0
            val getCodeBtn = view.findViewById<MaterialButton>(R.id.getCodeBtn)
            getCodeBtn?.isEnabled = true
            view.findViewById<MaterialButton>(R.id.getCodeBtn)?.text = "重新获取"
            val codeInputLayout = view.findViewById<TextInputLayout>(R.id.codeInputLayout)
            codeInputLayout?.error = msg
        }
    }

    /**
     * The spinner stops whatever the outcome. On success the view model is scoped to the activity,
     * so its other observers see the new user and vip, then this dialog closes and a one-button
     * confirmation replaces it.
     */
    override fun onResultWithData(success: Boolean, msg: String, user: User?, vip: Vip?) {
        val swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.swipe)
        swipeRefreshLayout.isRefreshing = false
        if (success) {
            val context = activity
            // Throws if show() never ran, since activity is set only there.
            val userViewModel = ViewModelProviders.of(context!!).get(UserViewModel::class.java)
            userViewModel.userLiveData.setValue(user)
            userViewModel.vipLiveData.setValue(vip)
            dialog?.dismiss()
            val alertDialog = DialogFactory.createOneButtonDialog(context, "修改密码", "修改成功", "确定", null).show()
            val window = alertDialog.window
            window?.setBackgroundDrawableResource(R.drawable.dialog_background)
        } else {
            Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Hides the soft keyboard only when the dialog exists and its focused view is a TextView,
     * using that view's window token; otherwise it does nothing.
     */
    fun hideKeyboard() {
        if (dialog != null) {
            val view = dialog!!.currentFocus
            if (view is TextView) {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
            }
        }
    }

    init {
        // ticks the resend countdown once per second on the UI thread
        countdownTask = Runnable {
            // A null activity means show() has not run, so the tick is dropped and no further tick
            // is posted.
            if (activity == null) return@Runnable
            // Ticks already arrive on the UI thread through the button's postDelayed, so
            // runOnUiThread runs the block at once; the text shows the value before it is
            // decremented.
            activity?.runOnUiThread {
                view.findViewById<MaterialButton>(R.id.getCodeBtn)?.text = "$countdown" + "s 后重新获取"
                countdown--
                updateCountdownButton()
            }
        }
        // Inflated without a parent. show() attaches it to the dialog.
        view = inflater.inflate(R.layout.dialog_chang_pass, null, false)
    }
}
