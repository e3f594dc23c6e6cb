/*
 * Drives the membership screen. It shows VIP status from a UserViewModel LiveData and loads
 * purchasable products into a radio list. It sends payment, coupon, reward-video and restore
 * actions to PayManager, UserApi and RewardVideoAdManager. The activity registers itself as the
 * callback for those managers, so their results arrive through onListLoaded, onStatus, onProgress,
 * onTokenSaved and onMessage and are shown as dialogs. For most calls the identity is the
 * logged-in user's token when UserManager.currentUser exists, otherwise the device UUID from
 * UuidStore, paired with a flag saying which one was used. selectedProductId is shared state:
 * onListLoaded and the radio clicks write it, and the pay dialog reads it at click time.
 */
package com.soldator.wechatclear

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.crypto.util.AesCrypt
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.radiobutton.MaterialRadioButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.soldator.wechatclear.dialog.LoginDialog
import com.soldator.wechatclear.permission.DensityUtil
import com.soldator.wechatclear.permission.DialogFactory
import com.soldator.wechatclear.permission.PermissionUtils
import com.soldator.wechatclear.permission.StatusBarUtil
import com.soldator.wechatclear.permission.ThemeUtils
import com.dratevio.ad.RewardVideoAdManager
import com.dratevio.user_module.NDKEncode
import com.dratevio.user_module.ToggleFlags
import com.dratevio.user_module.UserApi
import com.dratevio.user_module.UserManager
import com.dratevio.user_module.UuidStore
import com.dratevio.user_module.callback.StatusCallback
import com.dratevio.user_module.model.ProductInfo
import com.dratevio.user_module.model.User
import com.dratevio.user_module.model.Vip
import com.dratevio.user_module.pay.HttpClient
import com.dratevio.user_module.pay.PayManager
import com.dratevio.user_module.pay.RegexValidator
import com.dratevio.user_module.pay.ResultCallback
import com.dratevio.user_module.viewmodel.UserViewModel
import java.security.GeneralSecurityException
import java.text.SimpleDateFormat
import org.json.JSONException

/**
 * Acts as the reward-ad interaction listener and as the StatusCallback and ResultCallback for the
 * user and pay modules. Those modules report back into the override methods below, which run on
 * this activity.
 */
class MemberActivity : AppCompatActivity(), TTRewardVideoAd.RewardAdInteractionListener, StatusCallback, ResultCallback {
    /**
     * Holds the last non-empty product list from onListLoaded. An empty list leaves the previous
     * value in place.
     */
    private var products: List<ProductInfo>? = null
    /**
     * Loaded in initPayment once products arrive, and shown from the reward video card if
     * isAdReady() reports true.
     */
    val payHelper = RewardVideoAdManager()
    /**
     * Product id as a string. It is set to the first product when the list loads and replaced on
     * each radio click. Both payment buttons require it to be non-null before calling PayManager.
     */
    var selectedProductId: String? = null

    /**
     * Whole days until expiry, using Long division that truncates toward zero. Example: 36 hours
     * left gives 1; 12 hours left gives 0, which is raised to 1 so an active VIP never shows 0
     * days. It is only called from the not-expired branch of the VIP observer, so the difference
     * is not negative there.
     */
    private fun daysRemaining(expiryTimeInMillis: Long): String {
        val currentTimeInMillis = System.currentTimeMillis()
        val differenceInMillis = expiryTimeInMillis - currentTimeInMillis
        var daysLong = differenceInMillis / (1000 * 60 * 60 * 24)
        if(daysLong == 0L){
            daysLong = 1;
        }
        return daysLong.toString();
    }

    /**
     * Compares the touch point against the focused EditText's bounds taken from
     * getLocationInWindow. Any view that is not an EditText, including null, returns false.
     * Because of that, dispatchTouchEvent can safely force-unwrap the view after a true result.
     * Points exactly on an edge count as outside because the comparisons are strict.
     */
    private fun isTouchOutside(v: View?, event: MotionEvent): Boolean {
        if (v is EditText) {
            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)
            val left = l[0]
            val top = l[1]
            val bottom = top + v.height
            val right = left + v.width
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        return false
    }

    /**
     * Formats with the default locale and time zone. A new SimpleDateFormat is built per call, so
     * no formatter instance is shared between calls.
     */
    private fun formatDate(dateInMillis: Long): String {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        return dateFormat.format(dateInMillis)
    }

    /**
     * Rejects null, empty and all-'0' strings of any length by building a zero string of the same
     * length and comparing. Example: "000000" is rejected and "000120" is accepted. No length or
     * check-digit validation is done.
     */
    private fun isValidImei(imei: String?): Boolean {
        if (imei == null || imei.isEmpty()) return false
        val n = imei.length
        val sb = StringBuffer()
        for (i in 0 until n) {
            sb.append("0")
        }
        return imei != sb.toString()
    }

    /**
     * Chooses the identity (user token with isByUser=true, or the device UUID with false) and
     * preloads a reward video ad for it. It only runs after a non-empty product list arrives. If
     * neither identity is available, no ad is loaded and the reward card will show its snackbar.
     */
    private fun initPayment() {
        var userid: String?
        var isByUser = false
        val user = UserManager.currentUser
        if (user != null) {
            isByUser = true
            userid = user.token
        } else {
            userid = UuidStore.instance.getUuid(this@MemberActivity!!)
        }
        if (userid != null) payHelper.loadRewardVideoAd(this@MemberActivity, userid, isByUser);
    }

    /**
     * Bottom-sheet style dialog with Alipay and WeChat Pay rows.
     */
    private fun showPayDialog() {
        val inflate: View =
            LayoutInflater.from(this).inflate(R.layout.pay_dialog, null)
        val alipay = inflate.findViewById<LinearLayout>(R.id.alipay)
        val wechatpay = inflate.findViewById<LinearLayout>(R.id.wechatpay)
        val dialog = Dialog(this, R.style.ActionSheetDialogStyleLight)


        // setContentView must run before reading inflate.layoutParams. A view inflated with a null
        // parent has no layout params until the dialog attaches it, so the cast below needs this
        // order.
        dialog.setContentView(inflate)

        // 获取布局参数
        val layoutParams = inflate.layoutParams as ViewGroup.MarginLayoutParams
        // Sheet width is the screen width minus 16dp, leaving 8dp on each side when centred.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels - DensityUtil.instance.dpToPx(
            this,
            16.0f
        )
        layoutParams.bottomMargin = DensityUtil.instance.dpToPx(this, 8.0f)

        // 转换为像素值并设置给布局参数
        inflate.setLayoutParams(layoutParams)

        dialog.setCanceledOnTouchOutside(true)

        dialog.getWindow().setGravity(Gravity.BOTTOM)



        dialog.show()
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.dialog_background)
        }
        // The identity is captured when the dialog opens. selectedProductId, by contrast, is read
        // when a button is tapped, so a product change made while the sheet is open would still be
        // used.
        var userid: String?
        var isByUser = false
        val user = UserManager.currentUser
        if (user != null) {
            isByUser = true
            userid = user.token
        } else {
            userid = UuidStore.instance.getUuid(this@MemberActivity!!)
        }
        val cachedRequestToken = userid
        val cachedRequestIsVipUser: Boolean = isByUser
        // Each button dismisses the sheet first and only starts payment when both the token and
        // the product id are present. Otherwise the tap just closes the dialog. Payment results
        // come back through onProgress.
        alipay.setOnClickListener(View.OnClickListener { view: View? ->
            dialog.dismiss()
            if (cachedRequestToken != null && selectedProductId != null) {
                PayManager.instance.payByAlipay(
                    this,
                    selectedProductId!!,
                    cachedRequestToken,
                    cachedRequestIsVipUser
                );
            }
        })
        wechatpay.setOnClickListener(View.OnClickListener { view: View? ->
            dialog.dismiss()
            if (cachedRequestToken != null && selectedProductId != null) PayManager.instance.payByWeChat(
                this,
                selectedProductId!!,
                cachedRequestToken,
                cachedRequestIsVipUser
            );
        })
    }

    /**
     * Coupon entry dialog. The TextWatcher gives live feedback, and the OK handler re-checks the
     * input before anything is sent.
     */
    private fun showCouponDialog() {
        val editTextView: View =
            LayoutInflater.from(this!!).inflate(R.layout.coupon_dialog, null)
        val couponCode = editTextView.findViewById<EditText>(R.id.codeInput)
        val couponCodeLayout =
            editTextView.findViewById<TextInputLayout>(R.id.couponCodeLayout)
        couponCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // RegexValidator.isMatch returning true is treated as invalid input, marked with the
            // special-character error. Length over 128 is checked second, so a long string that
            // also matches shows the special-character error.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (RegexValidator.instance.isMatch(s.toString())) {
                    couponCodeLayout.isErrorEnabled = true
                    couponCodeLayout.error = "不能包含特殊字符"
                } else if (s.length > 128) {
                    couponCodeLayout.isErrorEnabled = true
                    couponCodeLayout.error = ""
                } else couponCodeLayout.isErrorEnabled = false
            }

            override fun afterTextChanged(s: Editable) {}
        })
        val dialog: AlertDialog =
            DialogFactory.createOneButtonDialog(
                this,
                "",
                null,
                "确定",
                object : DialogInterface.OnClickListener {
                    // Order of checks on OK: empty input shows an error, then RegexValidator is
                    // tested. Only input passing both goes to redeemCoupon with this activity as
                    // callback. The length limit from the watcher is not re-applied here.
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        if (couponCode.text.toString().length == 0) {
                            println("")
                            couponCodeLayout.isErrorEnabled = true
                            couponCodeLayout.error = ""
                        } else if (RegexValidator.instance.isMatch(couponCode.text.toString())) {
                            couponCodeLayout.isErrorEnabled = true
                            couponCodeLayout.error = "不能包含特殊字符"
                        } else {
                            couponCodeLayout.isErrorEnabled = false
                            PayManager.instance.redeemCoupon(
                                couponCode.text.toString(),
                                this@MemberActivity!!
                            )
                        }
                    }
                }).setView(editTextView).show()

        val window = dialog.window

        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.dialog_background)
        }
    }

    /**
     * Offers two restore paths that depend on login state. Both first buttons restore by IMEI
     * after the phone-state permission check. The second button asks the server to rateVip for a
     * logged-in user, or opens a login dialog otherwise.
     */
    private fun showRestoreDialog() {
        var userid: String?
        var isByUser = false
        val user = UserManager.currentUser
        if (user != null) {
            isByUser = true
            userid = user.token
            // Copies the identity into vals so the click lambdas capture fixed values.
            val finalUserid: String? = userid
            val finalIsByUser: Boolean = isByUser
            val dialog = DialogFactory.createTwoButtonDialog(
                this,
                "",
                "如果您在2.2.0版本之前购买了免广告特权，请选择'从设备IMEI恢复'\n在2.2.0版本之后，请选择'从设备恢复'\n详情请查看帮助文档",
                "从设备IMEI恢复",
                "从设备恢复",
                {
                    dialog,
                    which ->
                        val perGranted : Boolean = PermissionUtils.ensurePhoneStatePermission(
                        this,
                        "未开启电话权限，需要该权限获取设备IMEI用于恢复特权，请到设置中开启"
                    )
                        if(perGranted){
                            restoreByImei(finalUserid, finalIsByUser);
                        }

                },
                {
                    dialog,
                    which ->
                        UserApi.instance.rateVip(
                            this,
                            user.token!!,
                            UuidStore.instance.getUuid(this)!!,
                            this
                        )
                }).show()

            val window = dialog.window

            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.dialog_background)
            }
            // Ends early so the anonymous branch's dialog is never built for a logged-in user.
            return
        } else {
            userid = UuidStore.instance.getUuid(this@MemberActivity!!);
            val finalUserid: String? = userid
            val finalIsByUser: Boolean = isByUser
            val dialog = DialogFactory.createTwoButtonDialog(
                this,
                "",
                "如果您在2.2.0版本之前购买了免广告特权，请选择'从设备IMEI恢复'\n在2.2.0版本之后，请选择'从账号恢复'\n详情请查看帮助文档",
                "从设备IMEI恢复",
                "从账号恢复",
                {
                    dialog,
                    which ->
                    val perGranted : Boolean = PermissionUtils.ensurePhoneStatePermission(
                        this,
                        "未开启电话权限，需要该权限获取设备IMEI用于恢复特权，请到设置中开启"
                    )
                    if(perGranted){
                        restoreByImei(finalUserid, finalIsByUser);
                    }
                },
                {
                    dialog,
                    which ->
                    val loginDialog = LoginDialog(this);
                    // autoLogin follows ToggleFlags.isForceUpdate(). The VIP observer sets that
                    // flag to true for active or permanent VIP and to false for none or expired.
                    // The login listener ignores both outcomes, so results only arrive through the
                    // callbacks set on the dialog.
                    loginDialog.autoLogin = ToggleFlags.isForceUpdate()
                    loginDialog.setCallback(this);
                    loginDialog.showWithListener(this, object : LoginDialog.LoginListener {
                        override fun onSuccess(user: User?) {

                        }

                        override fun onFailure() {
                        }
                    })
                }).show()
            val window = dialog.window

            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.dialog_background)
            }
        }

    }

    /**
     * Reads the device identifier with getImei on API 26 and above, and with getDeviceId below. A
     * SecurityException becomes null instead of crashing. A missing user id is reported first,
     * then an invalid IMEI; only when both are usable does migrateUser run, reporting back to this
     * activity.
     */
    private fun restoreByImei(userid: String?,isByUser : Boolean) {
        val tm: TelephonyManager = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
        val imei = try { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) tm.getImei() else
            tm.getDeviceId()
        } catch (e: SecurityException) { null }
        if (userid != null) if (isValidImei(imei)) {
            UserApi.instance.migrateUser(userid, imei, isByUser, this, this)
        } else {
            val dialog = DialogFactory.createOneButtonDialog(
                this,
                "",
                "无法获取IMEI，请检查是否有电话权限，并且确保设备系统版本在Android10以下，更多信息请查看帮助文档",
                "",
                null).show()
            val window = dialog.window
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.dialog_background)
            }
        } else {
            val dialog = DialogFactory.createOneButtonDialog(
                this,
                "",
                "无法获取用户ID",
                "",
                null).show()
            val window = dialog.window
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.dialog_background)
            }
        }
    }

    /**
     * Only triggers UserApi.syncUser. It is called after the product list loads, on every integer
     * status and when the payment result dialog is confirmed.
     */
    private fun hideLoading() {
        UserApi.instance.syncUser(this)
    }

    /**
     * Anonymous users get a dialog showing their device UUID with two copy buttons; logged-in
     * users get a single copy button. Each button puts a plain-text clip labelled "Label" on the
     * clipboard and shows a toast. Any exception is printed and swallowed.
     */
    private fun showCopyEmailDialog() {
        val userid = UuidStore.instance.getUuid(this@MemberActivity!!)
        if (UserManager.currentUser == null) {
            val dialog = DialogFactory.createTwoButtonDialog(
                this@MemberActivity,
                "",
                "" + userid + "",
                "复制",
                "复制作者邮箱",
                DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                    try {
                        val cm =
                            getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                        val mClipData = ClipData.newPlainText("Label", userid)
                        cm.setPrimaryClip(mClipData)
                        Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                },
                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                    try {
                        val cm =
                            getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                        val mClipData = ClipData.newPlainText("Label", "")
                        cm.setPrimaryClip(mClipData)
                        Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }).show()

            val window = dialog.window

            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.dialog_background)
            }
        } else {
            val dialog = DialogFactory.createOneButtonDialog(
                this@MemberActivity,
                "",
                "",
                "复制作者邮箱",
                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                    try {
                        val cm =
                            getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                        val mClipData = ClipData.newPlainText("Label", "")
                        cm.setPrimaryClip(mClipData)
                        Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }).show()

            val window = dialog.window

            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.dialog_background)
            }
        }
    }

    /**
     * Shows msg. When confirmed, it verifies couponCode for the current identity, using the token
     * with isByUser=true or the device UUID with false. Only JSONException is caught inside the
     * click, so a null UUID throws from the force-unwrap. The outer catch only covers building the
     * dialog.
     */
    override fun onTokenSaved(msg: String, couponCode: String) {
        try {
            val dialog = DialogFactory.createOneButtonDialog(
                this,
                "",
                msg,
                "确定",
                DialogInterface.OnClickListener { dialog, which ->
                    try {
                        var cachedRequestToken: String?
                        var isByUser = false
                        val user = UserManager.currentUser
                        if (user == null) {
                            cachedRequestToken = UuidStore.instance.getUuid(this)!!;
                        } else {
                            cachedRequestToken = user.token
                            isByUser = true
                        }
                        PayManager.instance.verifyCoupon(
                            couponCode,
                            cachedRequestToken,
                            isByUser,
                            this
                        )
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }).setNegativeButton("", null).show()


            val window = dialog.window

            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.dialog_background)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reveals the product card on every load. An empty list swaps in the disconnect layout and
     * returns without loading an ad or changing products or selectedProductId. A non-empty list
     * rebuilds the radio group from scratch.
     */
    override fun onListLoaded(products: List<ProductInfo>) {
        hideLoading()
        val materialCardView = findViewById<MaterialCardView>(R.id.materialCardView)
        materialCardView.setVisibility(View.VISIBLE)
        if (products.isEmpty()) {
            findViewById<LinearLayout>(R.id.disconnect_layout).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.productGroup).setVisibility(View.GONE)
            return
        }
        initPayment()
        findViewById<LinearLayout>(R.id.disconnect_layout).setVisibility(View.GONE)
        findViewById<LinearLayout>(R.id.productGroup).setVisibility(View.VISIBLE)
        this.products = products
        val radioGroup = findViewById<RadioGroup>(R.id.radioGroup)
        // Clearing first keeps repeated loads (onResume and pull-to-refresh) from stacking
        // duplicate buttons.
        radioGroup.removeAllViews() // 移除之前的所有视图

        // 动态添加RadioButton到RadioGroup中
        for (i in products.indices) {
            val radioButton = MaterialRadioButton(this)
            radioButton.setLayoutDirection(View.LAYOUT_DIRECTION_RTL)
            radioButton.setText(products.get(i).name)
            radioButton.setTextColor(
                ThemeUtils.getThemeAttrColor(
                    R.attr.textTitle,
                    this@MemberActivity
                )
            )

            // 设置与数据相关的属性，如ID和文本
            radioButton.setId(products.get(i).id)
            radioButton.setButtonDrawable(null)
            radioButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER)
            radioButton.setBackground(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.radio_button_background
                )
            )
            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // 设置外边距，这里使用dp单位，需要转换为px
            layoutParams.setMargins(
                DensityUtil.instance.dpToPx(this, 16.0f),
                DensityUtil.instance.dpToPx(this, 4.0f),
                DensityUtil.instance.dpToPx(this, 16.0f),
                DensityUtil.instance.dpToPx(this, 4.0f)
            )

            // 将LayoutParams应用到RadioButton
            radioButton.setLayoutParams(layoutParams)
            // The click reads products[i] through the captured loop index. Price, discount and
            // selectedProductId therefore always describe the tapped button.
            radioButton.setOnClickListener(View.OnClickListener { v ->
                findViewById<TextView>(R.id.price).setText("" + products.get(i).price)
                findViewById<TextView>(R.id.discount).setText(
                    products.get(i).discount.toString()
                )
                selectedProductId = products.get(i).id.toString()
            })
            // The first product is preselected. Example: products with ids 5 and 7 give
            // selectedProductId "5" until the second button is tapped.
            if (i == 0) {
                radioButton.setChecked(true)
                findViewById<TextView>(R.id.price).setText("" + products.get(i).price)
                findViewById<TextView>(R.id.discount).setText(
                    products.get(i).discount.toString()
                )
                selectedProductId = products.get(i).id.toString()
            }
            findViewById<RadioGroup>(R.id.radioGroup).addView(radioButton)
        }
    }

    /**
     * Ad reward verification is left empty, so reward outcomes cause no change on this screen.
     */
    override fun onRewardVerify(
        rewardVerify: Boolean,
        rewardAmount: Int,
        rewardName: String,
        errorCode: Int,
        errorMsg: String
    ) {
    }

    /**
     * Code 0 restarts the refresh spinner, which the VIP observer turns off on its next emission.
     * Any other code shows status as a dialog title. Both cases first call hideLoading, which
     * triggers a user sync.
     */
    override fun onStatus(code: Int, status: String) {
        hideLoading()
        if (code == 0) findViewById<SwipeRefreshLayout>(R.id.swipe)
            .setRefreshing(true) else {
            val dialog =
                DialogFactory.createOneButtonDialog(this, status, null, "", null).show()
            val window = dialog.window

            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.dialog_background)
            }
        }
    }

    /**
     * Only success produces a dialog. A false result is dropped without feedback.
     */
    override fun onStatus(success: Boolean, msg: String) {
        if (success == true) {
            val dialog = DialogFactory.createOneButtonDialog(
                this,
                "",
                msg,
                "",
                null
            ).show()
            val window = dialog.window

            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.dialog_background)
            }
        }
    }

    /**
     * Reads the pending trade number from PayManager and clears it right away, so a single result
     * is reported once. When present, the status code and trade number are posted on a background
     * thread to the endpoint decrypted from NDKEncode's output. The result dialog cannot be
     * cancelled, so the user must press the button. That press is what calls hideLoading and
     * refreshes the user state.
     */
    override fun onProgress(success: Boolean, msg: String, aliPayCode: Int, thirdPayCode: Int) {
        val params: MutableMap<String, String> =
            HashMap()
        val tradeNo: String? = PayManager.instance.getToken()
        PayManager.instance.setToken(null)
        if (tradeNo != null) {
            params["statuscode"] = thirdPayCode.toString()
            params["out_trade_no"] = tradeNo
            Thread {
                try {
                    HttpClient.post(
                        AesCrypt.decrypt(NDKEncode.encode(this), ""),
                        params,
                        "utf-8"
                    )
                } catch (e: GeneralSecurityException) {
                    // Only GeneralSecurityException from decryption is caught here. The post's own
                    // response is not inspected.
                    e.printStackTrace()
                }
            }.start()
        }
        val dialog =
            DialogFactory.createOneButtonDialog(this, msg, null, "确定", object :
                DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    hideLoading()
                }
            }).show()
        dialog.setCancelable(false)
        val window = dialog.window

        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.dialog_background)
        }
    }

    /**
     * Generic message sink from the managers, shown as the dialog body with an empty title.
     */
    override fun onMessage(msg: String) {
        val dialog =
            DialogFactory.createOneButtonDialog(this, "", msg, "", null).show()

        val window = dialog.window

        if (window != null) {
            window.setBackgroundDrawableResource(R.drawable.dialog_background)
        }
    }

    /**
     * The remaining reward-ad lifecycle callbacks are intentionally no-ops here.
     */
    override fun onSkippedVideo() {

    }

    override fun onVideoComplete() {

    }

    override fun onAdShow() {
    }

    override fun onAdClose() {

    }

    override fun onVideoError() {

    }

    override fun onAdVideoBarClick() {

    }

    /**
     * On finger-up, hides the soft keyboard when the focused view is an EditText and the touch
     * falls outside it. The event is always passed to super, so taps still reach their targets.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP) {
            val v = currentFocus
            if (isTouchOutside(v, ev)) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Re-applies the theme and status bar colour, then recreates. The new instance runs onCreate
     * again, re-registers listeners and reloads products.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ThemeUtils.applyTheme(this, true, true)
        StatusBarUtil.setStatusBarColor(
            this,
            R.attr.backgroundColor,
            true
        )
        recreate()
    }

    /**
     * Reloads products on each resume, so returning from a payment app refreshes the list. On
     * first start this runs in addition to the load in onCreate.
     */
    override fun onResume() {
        super.onResume()
        PayManager.instance.loadProducts(this);
    }

    /**
     * Theme and window flags are set before super.onCreate and setContentView so that views
     * inflate with the applied theme. Drawing the system bar background is required for
     * statusBarColor to take effect.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val window = window
        window.clearFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        ThemeUtils.applyTheme(this@MemberActivity, true, true)
        StatusBarUtil.setStatusBarColor(
            this@MemberActivity,
            R.attr.backgroundColor,
            true
        )
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member)
        findViewById<SwipeRefreshLayout>(R.id.swipe).setProgressViewOffset(
            true,
            DensityUtil.instance.dpToPx(this, 48.0f),
            DensityUtil.instance.dpToPx(this, 100.0f)
        )
        // The spinner stays on until the VIP LiveData first emits, and the observer turns it off
        // on every emission.
        findViewById<SwipeRefreshLayout>(R.id.swipe).setRefreshing(true)
        val viewModel: UserViewModel =
            ViewModelProviders.of(this@MemberActivity)[UserViewModel::class.java]
        // Four states. Null vip means no VIP. An expiry earlier than now means expired. An expiry
        // exactly equal to the constant below is the permanent-VIP branch. Anything else is an
        // active VIP with a remaining-days display. Only null and expired fall through to
        // setForceUpdate(false); the other two return after setting it true.
        viewModel.getVipLiveData().observe(this) { vip: Vip? ->
            findViewById<SwipeRefreshLayout>(R.id.swipe).setRefreshing(false)
            if (vip == null) {
                findViewById<ImageView>(R.id.vipImage).setImageDrawable(
                    ContextCompat.getDrawable(
                        this,
                        R.drawable.ic_vip_non
                    )
                )
                findViewById<TextView>(R.id.statusText).setText("")
                findViewById<TextView>(R.id.msgText).setText("成为VIP\n即可享受免广告特权")
                findViewById<MaterialCardView>(R.id.rewardVideoCard).setVisibility(View.VISIBLE)
                findViewById<MaterialCardView>(R.id.couponCodeCard).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.productLayout).setVisibility(View.VISIBLE)
                findViewById<MaterialButton>(R.id.payButton).setVisibility(View.VISIBLE)
                findViewById<MaterialButton>(R.id.payButton).setText("")
                findViewById<TextView>(R.id.resume).setVisibility(View.VISIBLE)
                val user: User? = UserManager.currentUser
                findViewById<LinearLayout>(R.id.bindView).setVisibility(View.GONE)
                findViewById<TextView>(R.id.expirationtime).setVisibility(View.INVISIBLE)
            } else {
                val currentTimeInMillis = System.currentTimeMillis()
                // An expiry equal to the current millisecond is not treated as expired here.
                if (currentTimeInMillis > vip?.expirationtime!!) {
                    findViewById<ImageView>(R.id.vipImage).setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_vip_non
                        )
                    )
                    findViewById<TextView>(R.id.statusText).setText("免广告特权已过期")
                    findViewById<TextView>(R.id.msgText).setText("您的VIP已过期\n可以续费或购买永久特权")
                    findViewById<MaterialCardView>(R.id.rewardVideoCard).setVisibility(View.VISIBLE)
                    findViewById<MaterialCardView>(R.id.couponCodeCard).setVisibility(View.VISIBLE)
                    findViewById<LinearLayout>(R.id.productLayout).setVisibility(View.VISIBLE)
                    findViewById<MaterialButton>(R.id.payButton).setVisibility(View.VISIBLE)
                    findViewById<MaterialButton>(R.id.payButton).setText("")
                    val user: User? = UserManager.currentUser
                    findViewById<LinearLayout>(R.id.bindView).setVisibility(View.GONE)
                    findViewById<TextView>(R.id.resume).setVisibility(View.VISIBLE)
                    if (vip?.expirationtime != null) {
                        findViewById<TextView>(R.id.expirationtime).setText(
                            "" + formatDate(
                                vip?.expirationtime!!
                            )
                        )
                        findViewById<TextView>(R.id.expirationtime).setVisibility(View.VISIBLE)
                    } else findViewById<TextView>(R.id.expirationtime).setVisibility(View.INVISIBLE)
                } else if (vip?.expirationtime == 253402271999000L) {
                    findViewById<ImageView>(R.id.vipImage).setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_vip
                        )
                    )
                    findViewById<TextView>(R.id.statusText).setText("已激活免广告特权")
                    findViewById<TextView>(R.id.msgText).setText("您已成为永久VIP\n可以享受永久免广告特权")
                    findViewById<MaterialCardView>(R.id.rewardVideoCard).setVisibility(View.GONE)
                    findViewById<MaterialCardView>(R.id.couponCodeCard).setVisibility(View.GONE)
                    findViewById<LinearLayout>(R.id.productLayout).setVisibility(View.GONE)
                    findViewById<MaterialButton>(R.id.payButton).setVisibility(View.GONE)
                    findViewById<TextView>(R.id.resume).setVisibility(View.GONE)
                    findViewById<TextView>(R.id.expirationtime).setVisibility(View.VISIBLE)
                    val user: User? = UserManager.currentUser
                    if (user == null) {
                        // Shows the bind-account view only to anonymous VIPs, so a device-bound
                        // purchase can be tied to an account.
                        findViewById<LinearLayout>(R.id.bindView).setVisibility(View.VISIBLE)
                    } else {
                        findViewById<LinearLayout>(R.id.bindView).setVisibility(View.GONE)
                    }


                    findViewById<TextView>(R.id.expirationtime).setText(
                        ""
                    )
                    ToggleFlags.setForceUpdate(true);
                    return@observe
                } else {
                    findViewById<ImageView>(R.id.vipImage).setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_vip
                        )
                    )
                    findViewById<TextView>(R.id.statusText).setText("已激活免广告特权")
                    findViewById<TextView>(R.id.msgText).setText("您已成为VIP\n可以续费或购买永久特权")
                    findViewById<MaterialCardView>(R.id.rewardVideoCard).setVisibility(View.GONE)
                    findViewById<TextView>(R.id.resume).setVisibility(View.GONE)
                    findViewById<LinearLayout>(R.id.productLayout).setVisibility(View.VISIBLE)
                    findViewById<MaterialCardView>(R.id.couponCodeCard).setVisibility(View.VISIBLE)
                    findViewById<MaterialButton>(R.id.payButton).setVisibility(View.VISIBLE)
                    findViewById<MaterialButton>(R.id.payButton).setText("")
                    val user: User? = UserManager.currentUser
                    if (user == null) {
                        findViewById<LinearLayout>(R.id.bindView).setVisibility(View.VISIBLE)
                    } else {
                        findViewById<LinearLayout>(R.id.bindView).setVisibility(View.GONE)
                    }
                    if (vip?.expirationtime != null) {
                        // Example: an expiry 10 days and a few hours ahead shows "10天" followed by
                        // the formatted expiry date.
                        findViewById<TextView>(R.id.expirationtime).setText(
                            "" + daysRemaining(
                                vip?.expirationtime!!
                            ) + "天\n到期时间：" + formatDate(vip?.expirationtime!!)
                        )
                        findViewById<TextView>(R.id.expirationtime).setVisibility(View.VISIBLE)
                    } else findViewById<TextView>(R.id.expirationtime).setVisibility(View.INVISIBLE)
                    ToggleFlags.setForceUpdate(true);
                    return@observe
                }
            }
            ToggleFlags.setForceUpdate(false);

        }
        // Registers this activity as the pay listener before the first loadProducts, so the first
        // response has a receiver.
        PayManager.instance.setListener(this)
        val materialCardView = findViewById<MaterialCardView>(R.id.materialCardView)
        // Pull-to-refresh reloads products only. The spinner clears when the VIP LiveData emits.
        findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener { PayManager.instance.loadProducts(this) }
        findViewById<TextView>(R.id.resume).setOnClickListener(View.OnClickListener { showRestoreDialog() })
        findViewById<MaterialButton>(R.id.bindAccount).setOnClickListener(View.OnClickListener {
            val loginDialog = LoginDialog(this@MemberActivity)
            // Unlike the restore flow, binding always forces autoLogin on.
            loginDialog.autoLogin = true
            loginDialog.setCallback(this@MemberActivity)
            loginDialog.show(this@MemberActivity)
        })
        // Hidden until onListLoaded shows it, so there is no empty product card before data
        // arrives.
        materialCardView.setVisibility(View.GONE)
        PayManager.instance.loadProducts(this);
        findViewById<MaterialCardView>(R.id.rewardVideoCard).setOnClickListener(View.OnClickListener {
            // Plays the ad preloaded by initPayment when one is ready; otherwise shows a short
            // snackbar on the swipe layout. Before products have loaded, no ad has been requested.
            if (payHelper.isAdReady()) payHelper.showRewardVideoAd(this@MemberActivity, this@MemberActivity) else Snackbar.make(
                findViewById<SwipeRefreshLayout>(R.id.swipe),
                "未获取到视频",
                Snackbar.LENGTH_SHORT
            ).setDuration(
                Snackbar.LENGTH_SHORT
            ).show()
        })
        findViewById<MaterialButton>(R.id.payButton).setOnClickListener(View.OnClickListener { showPayDialog() })
        findViewById<MaterialCardView>(R.id.couponCodeCard).setOnClickListener(View.OnClickListener {
            showCouponDialog()
        })
        // The file manager card opens the identity and copy dialog rather than a file screen.
        findViewById<MaterialCardView>(R.id.fileManagerCard).setOnClickListener(View.OnClickListener { showCopyEmailDialog() })
        findViewById<MaterialCardView>(R.id.helpCard).setOnClickListener {
            val intent = Intent(this, HelpActivity::class.java)
            startActivity(intent)
        }

        findViewById<ImageView>(R.id.back).setOnClickListener(View.OnClickListener { finish() })
    }


}
