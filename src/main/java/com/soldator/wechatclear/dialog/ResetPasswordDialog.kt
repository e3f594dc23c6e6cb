/*
 * Runs the forgot-password flow in a dialog: request an SMS code for a phone number, then send
 * phone, code and new password to UserManager. The class is the ResultDispatcher for both calls.
 * onResult answers the code request and drives the resend countdown; onResultWithData answers the
 * reset and, on success, opens the login dialog. show must run before either callback or the
 * countdown, since it stores the activity and creates the dialog. The countdown is a Runnable
 * posted on the code button that re-posts itself each second through updateCodeButton while
 * countdown is above zero.
 */
package com.soldator.wechatclear.dialog

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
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

class ResetPasswordDialog(context: Context) : MaterialAlertDialogBuilder(
    context, R.style.ThemeOverlay_Catalog_MaterialAlertDialog_FilledButton
), ResultDispatcher {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Inflated once per instance with no parent. Its controls are looked up by id each time they
     * are used, and the same view becomes the dialog body in show and the anchor for every
     * Snackbar.
     */
    val view: View = inflater.inflate(R.layout.dialog_chang_pass, null, false)
    var dialog: AlertDialog? = null
        private set
    var activity: FragmentActivity? = null
        private set
    /**
     * Seconds left before another code can be requested; 0 means no countdown is running.
     */
    var countdown = 0

    /**
     * Each tick shows the current value, then decrements. Starting from 60, the button reads "60s"
     * down to "1s", then re-enables about 61 seconds after success.
     */
    private val countdownTask = Runnable {
        // Activity is set only in show(). Before that, a tick does nothing and does not re-post
        // itself.
        if (activity == null) return@Runnable
        // Ticks arrive from postDelayed on the main thread, where runOnUiThread runs the block at
        // once.
        activity?.runOnUiThread {
            // 更新倒计时UI
            view.findViewById<MaterialButton?>(R.id.getCodeBtn)?.text = "${countdown}s 后重新获取"
            countdown--
            // 递归更新按钮状态
            updateCodeButton()
        }
    }

    /**
     * The tick that shows 1s drops countdown to 0. This call then at once replaces that text with
     * 重新获取 and enables the button.
     */
    private fun updateCodeButton() {
        if (countdown <= 0) {
            // 倒计时结束，启用按钮
            view.findViewById<MaterialButton?>(R.id.getCodeBtn)?.isEnabled = true
            view.findViewById<MaterialButton?>(R.id.getCodeBtn)?.text = "重新获取"
        } else {
            // 移除之前的延迟任务（避免重复）
            // 发布新的延迟任务
            view.findViewById<MaterialButton?>(R.id.getCodeBtn)?.removeCallbacks(countdownTask)
            view.findViewById<MaterialButton?>(R.id.getCodeBtn)?.postDelayed(countdownTask, 1000)
        }
    }


    fun show(activity: FragmentActivity) {
        this.activity = activity // 关联Activity
        setTitle("忘记密码")
        setNegativeButton("取消", null)
        // Listeners are attached after show() instead of here, so a click does not auto-dismiss
        // the dialog and failed validation keeps it open.
        setPositiveButton("修改密码", null)
        // super.create() builds the AlertDialog without showing it, so setCancelable and setView
        // take effect before it appears.
        dialog = super.create()
        // This also blocks the back key, so only the two buttons close the dialog.
        dialog?.setCancelable(false) // 禁用点击外部关闭
        dialog?.setView(view) // 设置对话框的布局
        dialog?.show() // 显示对话框


        // Swipe is disabled, so the layout serves only as a progress spinner, driven through
        // isRefreshing.
        view.findViewById<SwipeRefreshLayout>(R.id.swipe).isEnabled = false
        // getButton returns the buttons only once the dialog has been shown, which is why these
        // listeners are attached after show().
        dialog?.getButton(AlertDialog.BUTTON_NEGATIVE)?.setOnClickListener {
            // 隐藏键盘
            hideKeyboard()
            // 关闭对话框
            dialog?.dismiss()
        }
        // Checks run in order: phone, password, password of at least 8 characters, then code. Only
        // the first failure is shown.
        dialog?.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
            //修改
            if (TextUtils.isEmpty(view.findViewById<TextInputEditText?>(R.id.phoneInputEditText)?.text.toString())) {
                Snackbar.make(view, "手机号不能为空", Snackbar.LENGTH_SHORT).show()
            } else if (TextUtils.isEmpty(view.findViewById<TextInputEditText?>(R.id.passInputEditText)?.text.toString())) {
                Snackbar.make(view, "密码不能为空", Snackbar.LENGTH_SHORT).show()
            } else if (view.findViewById<TextInputEditText?>(R.id.passInputEditText)?.text.toString().length < 8) {
                Snackbar.make(view, "密码不能少于八位", Snackbar.LENGTH_SHORT).show()
            } else if (TextUtils.isEmpty(view.findViewById<TextInputEditText?>(R.id.codeInputEditText)?.text.toString())) {
                Snackbar.make(view, "验证码不能为空", Snackbar.LENGTH_SHORT).show()
            } else {
                // The fields are read again after validation and nothing is trimmed, so spaces
                // count toward the eight characters.
                val pass = view.findViewById<TextInputEditText?>(R.id.passInputEditText)?.text.toString()
                val code = view.findViewById<TextInputEditText?>(R.id.codeInputEditText)?.text.toString()
                val phone = view.findViewById<TextInputEditText?>(R.id.phoneInputEditText)?.text.toString()

                // The spinner stays on until a callback turns it off; the dialog passes itself to
                // UserManager as that callback target.
                view.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = true
                UserManager.resetPassword(phone, code, pass, this, context)
                hideKeyboard()
            }
        }
        // A code can only be requested once the phone and password checks pass.
        view.findViewById<MaterialButton>(R.id.getCodeBtn).setOnClickListener {
            //获取验证码
            if (TextUtils.isEmpty(view.findViewById<TextInputEditText?>(R.id.phoneInputEditText)?.text.toString())) {
                Snackbar.make(view, "手机号不能为空", Snackbar.LENGTH_SHORT).show()
            } else if (TextUtils.isEmpty(view.findViewById<TextInputEditText?>(R.id.passInputEditText)?.text.toString())) {
                Snackbar.make(view, "密码不能为空", Snackbar.LENGTH_SHORT).show()
            } else if (view.findViewById<TextInputEditText?>(R.id.passInputEditText)?.text.toString().length < 8) {
                Snackbar.make(view, "密码不能少于八位", Snackbar.LENGTH_SHORT).show()
            } else {
                // The button stays disabled until onResult re-enables it or the countdown ends,
                // which blocks repeated code requests.
                view.findViewById<MaterialButton>(R.id.getCodeBtn).isEnabled = false
                // Clears any earlier error under the phone field before the new request.
                view.findViewById<TextInputLayout>(R.id.phoneInputLayout).isErrorEnabled =
                    false
                view.findViewById<MaterialButton?>(R.id.getCodeBtn)?.text = "正在获取"
                // Only the phone number goes with the code request; the password checked above is
                // not sent here.
                UserManager.requestSmsCode(
                    view.findViewById<TextInputEditText?>(R.id.phoneInputEditText)?.text.toString(),
                    context,
                    this
                )
            }
        }
        dialog?.window?.setBackgroundDrawableResource(R.drawable.dialog_background)
    }

    /**
     * Success starts the countdown. Failure resets it and shows msg as an error under the code
     * field.
     */
    override fun onResult(success: Boolean, msg: String) {
        // The spinner is cleared here too, although only the reset request turns it on.
        view.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
        if (success) {
            // 60 is the first value a tick shows, one second after this call.
            countdown = 60
            view.findViewById<TextInputLayout?>(R.id.codeInputLayout)?.isErrorEnabled = false
            updateCodeButton()
        } else {
            countdown = 0
            view.findViewById<MaterialButton?>(R.id.getCodeBtn)?.isEnabled = true
            view.findViewById<MaterialButton?>(R.id.getCodeBtn)?.text = "重新获取"
            view.findViewById<TextInputLayout?>(R.id.codeInputLayout)?.error = msg
        }


    }

    override fun onResultWithData(success: Boolean, msg: String, user: User?, vip: Vip?) {
        view.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
        if (success) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            dialog?.dismiss()
            // This requires show() to have run, since activity is null otherwise and !! would
            // throw.
            LoginDialog(context).show(activity!!)
        } else {
            // On failure the dialog stays open with the fields as typed, so the user can correct
            // them and resubmit.
            Snackbar.make(view, msg, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * The keyboard is hidden only when the focused view is a TextView. Otherwise nothing happens.
     */
    fun hideKeyboard() {
        val focusView = dialog?.currentFocus
        if (focusView is TextView) {
            // Flag 0 hides the keyboard unconditionally, unlike HIDE_IMPLICIT_ONLY.
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(focusView.windowToken, 0)
        }
    }

}
