package com.soldator.wechatclear

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.Animatable
import android.graphics.drawable.ColorDrawable
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import com.b.a.a_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.soldator.wechatclear.View.PinInputView
import com.soldator.wechatclear.permission.ApkDownloader
import com.soldator.wechatclear.permission.DialogFactory
import com.soldator.wechatclear.permission.Md5Util
import com.soldator.wechatclear.scan.MainAdapter
import com.dratevio.user_module.NDKEncode
import com.dratevio.user_module.pay.HttpClient
import java.security.GeneralSecurityException
import java.util.ArrayList
import java.util.HashSet
import org.json.JSONException
import org.json.JSONObject

class ChatClearActivity : AppCompatActivity(), ActionMode.Callback, MainAdapter.ItemListener {
    private var actionMode: Animatable? = null
    private var actionMode2: ActionMode? = null
    private lateinit var adapter: MainAdapter
    private val names: List<String> = ArrayList()
    private var adShown = false
    private var cacheAdShown = false
    private var flagX = false
    private var flagY = false
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private var lastKey: String? = null

    private fun showLockDialog() {
        val stateDefault = intArrayOf(R.attr.state_on, -R.attr.state_off, -R.attr.state_error, -R.attr.state_success, -R.attr.state_help)
        val stateHelp = intArrayOf(-R.attr.state_on, -R.attr.state_off, -R.attr.state_error, -R.attr.state_success, R.attr.state_help)
        val stateSuccess = intArrayOf(-R.attr.state_on, -R.attr.state_off, -R.attr.state_error, R.attr.state_success, -R.attr.state_help)
        val stateError = intArrayOf(-R.attr.state_on, -R.attr.state_off, R.attr.state_error, -R.attr.state_success, -R.attr.state_help)

        val sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        val hasPass = sharedPreferences.getBoolean("hasPass", false)
        if (hasPass) {
            val layout = LayoutInflater.from(this).inflate(R.layout.password_dialog_layout, null, false)
            val fingerprintText = layout.findViewById<TextView>(R.id.fingerprintText)
            val pinInputText = layout.findViewById<TextView>(R.id.pintInputText)
            val switchText = layout.findViewById<TextView>(R.id.switchText)
            val fingerprintIcon = layout.findViewById<ImageView>(R.id.fingerprint)
            val pinInput = layout.findViewById<PinInputView>(R.id.pinInput)
            pinInput.setPointColor(resources.getColor(R.color.write))
            pinInput.setNumColor(resources.getColor(R.color.write))
            pinInput.setCancelButtonColor(resources.getColor(R.color.write))
            val dialog = AlertDialog.Builder(this,
                    android.R.style.Theme_Black_NoTitleBar_Fullscreen)
                    .setCancelable(false).create()
            dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.show()
            dialog.setContentView(layout)
            pinInput.setOnCancelClickListener(object : PinInputView.CancelClickListener {
                override fun onCancelClick() {
                    if (System.currentTimeMillis() - selectedSize > 2000) {
                        Toast.makeText(this@ChatClearActivity, "再按一次退出", Toast.LENGTH_SHORT).show()
                        scanStartTime = System.currentTimeMillis()
                    } else {
                        finish()
                    }
                }
            })
            pinInput.setOnPinCompleteListener(object : PinInputView.OnPinCompleteListener {
                override fun onPinComplete(s: String) {
                    val passWord = sharedPreferences.getString("passWord", "")
                    if (Md5Util.md5(s) == passWord) {
                        circularReveal(layout, dialog)
                        refresh2()
                    } else {
                        pinInput.clearInput()
                        pinInputText.text = ""
                    }
                }
            })
            if (!sharedPreferences.getBoolean("fingerprintEnable", false)) {
                return
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return
            }
            val cancellationSignal = CancellationSignal()
            switchText.text = ""
            switchText.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showPinInput(fingerprintIcon, pinInput, fingerprintText, pinInputText)
                    switchText.visibility = View.INVISIBLE
                    cancellationSignal.cancel()
                }
            })
            val helpHandler: Handler = FingerprintStateHandler(fingerprintIcon, stateDefault)
            val successHandler: Handler = object : Handler() {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    refresh2()
                    circularReveal(layout, dialog)
                }
            }
            val fingerprintManager = getSystemService(FINGERPRINT_SERVICE) as FingerprintManager
            if (fingerprintManager.hasEnrolledFingerprints() && fingerprintManager.isHardwareDetected) {
                pinInput.visibility = View.INVISIBLE
                pinInputText.visibility = View.INVISIBLE
                fingerprintIcon.visibility = View.VISIBLE
                fingerprintText.visibility = View.VISIBLE
                fingerprintManager.authenticate(null, cancellationSignal, 0, object : FingerprintManager.AuthenticationCallback() {
                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        super.onAuthenticationError(errorCode, errString)
                        when (errorCode) {
                            FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT -> {
                                // 连续验证失败多次
                                showPinInput(fingerprintIcon, pinInput, fingerprintText, pinInputText)
                                switchText.visibility = View.INVISIBLE
                                pinInputText.text = "连续验证失败多次，请使用密码解锁\n" +
                                        "若要继续使用指纹，请锁屏后使用密码解锁\n并重启应用后重试"
                            }
                            FingerprintManager.FINGERPRINT_ERROR_LOCKOUT -> {
                                // 验证失败5次
                                showPinInput(fingerprintIcon, pinInput, fingerprintText, pinInputText)
                                switchText.visibility = View.INVISIBLE
                                pinInputText.text = "验证失败5次，请使用密码解锁\n" +
                                        "若要继续使用指纹，请30秒后重启应用"
                            }
                        }
                    }

                    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
                        super.onAuthenticationHelp(helpCode, helpString)
                        fingerprintText.text = helpString
                        fingerprintIcon.setImageState(stateHelp, true)
                        helpHandler.sendMessageDelayed(Message(), 560)
                    }

                    override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
                        super.onAuthenticationSucceeded(result)
                        fingerprintIcon.setImageState(stateSuccess, true)
                        fingerprintText.text = ""
                        successHandler.sendMessageDelayed(Message(), 500)
                    }

                    override fun onAuthenticationFailed() {
                        super.onAuthenticationFailed()
                        fingerprintIcon.setImageState(stateError, true)
                        helpHandler.sendMessageDelayed(Message(), 1000)
                        fingerprintText.text = ""
                    }
                }, null)
            }
        } else {
            checkUpdate()
        }
    }

    private fun checkUpdate() {
        val handler = Handler(Handler.Callback {
            if ("err" != it.obj) {
                try {
                    val res = it.obj.toString()
                    val jObject = JSONObject(res)
                    val code = jObject.getInt("code")
                    if (code == 0) {
                        val version = JSONObject(jObject.get("version").toString())
                        val pManager = packageManager
                        val packInfo = pManager.getPackageInfo(packageName, 0)
                        if (jObject.getInt("abandon") >= packInfo.versionCode) {
                            val dialog: AlertDialog = DialogFactory.createTwoButtonDialog(this,
                                    "当前版本已经弃用\n请下载最新版本：" + version.getString("versionName"),
                                    version.getString("updateLog"), "", "", null,
                                    DialogInterface.OnClickListener { dialog, which ->
                                        try {
                                            ApkDownloader(this, version.getString("downloadUrl"))
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                    }).setCancelable(false).show()
                            val window = dialog.window
                            if (window != null) {
                                window.setBackgroundDrawableResource(R.drawable.dialog_background)
                            }
                        } else if (version.getInt("versionCode") > packInfo.versionCode) {
                            val dialog: AlertDialog = DialogFactory.createTwoButtonDialog(this,
                                    "" + version.getString("versionName"),
                                    version.getString("updateLog"), "", "", null,
                                    DialogInterface.OnClickListener { dialog, which ->
                                        try {
                                            ApkDownloader(this, version.getString("downloadUrl"))
                                        } catch (e: JSONException) {
                                            e.printStackTrace()
                                        }
                                    }).show()
                            val window = dialog.window
                            if (window != null) {
                                window.setBackgroundDrawableResource(R.drawable.dialog_background)
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            false
        })
        try {
            lastKey = a_2.a(NDKEncode.encode(this), "")
        } catch (e: GeneralSecurityException) {
            e.printStackTrace()
        }
        Thread(Runnable {
            val result = HttpClient.getVersionInfo(lastKey)
            val m: Message = Message()
            m.obj = result
            handler.obtainMessage()
            handler.sendMessage(m)
        }).start()
    }

    companion object {
        val ids: HashSet<Int> = HashSet()
    }
}
