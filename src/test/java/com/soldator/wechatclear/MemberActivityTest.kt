/*
 * Exercises MemberActivity's VIP states and its purchase, coupon, restore and account-binding
 * flows while no server answers, so every network step ends in its failure branch. open can first
 * seed a device Vip row through UserSession's database, then builds the activity and waits for the
 * pull-to-refresh spinner to stop. storedVips counts rows in user.db over a separate read-only
 * connection, which lets each flow check that a failure wrote no VIP. press and next walk the
 * chain of dialogs each flow shows, and loginFails fills in the login dialog and checks that it
 * stays open with no user set. After each test, currentUser, the force-update flag and Screen are
 * reset so no state carries into the next.
 */
package com.soldator.wechatclear

import android.Manifest
import android.app.Dialog
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dratevio.user_module.ToggleFlags
import com.dratevio.user_module.UserManager
import com.dratevio.user_module.UuidStore
import com.dratevio.user_module.model.ProductInfo
import com.dratevio.user_module.model.User
import com.dratevio.user_module.model.Vip
import com.dratevio.user_module.pay.ProductListObserver
import com.dratevio.user_module.pay.UserSession
import com.google.android.material.textfield.TextInputLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MemberActivityTest {

    @Before
    fun pace() = Screen.pace()

    @After
    fun reset() {
        UserManager.currentUser = null
        ToggleFlags.setForceUpdate(false)
        Screen.close()
    }

    /** Opens the member page, with a device Vip stored through the app's DB when expirationtime is given. */
    private fun open(expirationtime: Long? = null): MemberActivity {
        if (expirationtime != null) {
            val context = RuntimeEnvironment.getApplication()
            // The uuid saved for the device and the Vip's first field are the same string, which
            // ties the seeded row to this device.
            UuidStore.instance.saveUuid(context, "device-1")
            UserSession.initDatabase(context)
            // The expiry is an epoch-millisecond time. Callers pass the current time plus or minus
            // an offset.
            UserSession.database!!.vipDao().insert(Vip("device-1", expirationtime))
        }
        val activity = Robolectric.buildActivity(MemberActivity::class.java).setup().get()
        // Returning only once refreshing stops means the page's first load has ended before any
        // assert runs.
        Screen.waitUntil { !activity.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing }
        return activity
    }

    private fun MemberActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The VIP rows stored on the device, read apart from the app's own database handle. */
    private fun storedVips() = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("user.db").path, null, SQLiteDatabase.OPEN_READONLY)
        .use { DatabaseUtils.queryNumEntries(it, "vip") }

    /** Presses the button with this label in a dialog, which closes it (on the main looper). */
    private fun press(dialog: Dialog, label: String) {
        Screen.find(dialog.window!!.decorView, label)!!.performClick()
        Screen.waitUntil { !dialog.isShowing }
    }

    /** Waits for the dialog that the app shows after the given one, and returns it. */
    private fun next(after: Dialog): Dialog {
        // The identity check makes sure a different dialog from the one just pressed is returned,
        // and isShowing skips one that exists but is not yet shown.
        Screen.waitUntil { ShadowDialog.getLatestDialog() !== after && ShadowDialog.getLatestDialog().isShowing }
        return ShadowDialog.getLatestDialog()
    }

    /** In the login dialog that shows, logs in with a phone and password; the server does not answer. */
    private fun loginFails() {
        val login = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("登录到账户", login.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        login.findViewById<EditText>(R.id.phoneInputEditText)!!.setText("13800000000")
        login.findViewById<EditText>(R.id.codeInputEditText)!!.setText("password1")
        Screen.find(login.window!!.decorView, "登录")!!.performClick()
        // The login shows the refresh spinner while it waits. The spinner stopping while the
        // dialog is still open marks the failed attempt.
        Screen.waitUntil { !login.findViewById<SwipeRefreshLayout>(R.id.swipe)!!.isRefreshing }
        assertTrue(login.isShowing)
        assertNull(UserManager.currentUser)
    }

    @Test
    fun withoutVipTheBuyStateShowsTheProductListIsDisconnectedAndNoVideoIsToBeHad() {
        val activity = open()
        assertEquals("成为VIP\n即可享受免广告特权", activity.text(R.id.msgText))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.payButton).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.disconnect_layout).visibility)
        // With no video obtained, tapping the reward video card ends in a message rather than
        // playback.
        activity.findViewById<View>(R.id.rewardVideoCard).performClick()
        Screen.waitUntil { "未获取到视频" in Screen.texts(activity) }
    }

    @Test
    fun payingWithAlipayAndWithWeChatAnswersUnpaid() {
        val activity = open()
        // no server answers: the products come as ProductListObserver hands them on an answer
        ReflectionHelpers.callConstructor(ProductListObserver::class.java)
            .onNext(listOf(ProductInfo(7, "6.00", "一个月", "8折", 30.0), ProductInfo(8, "18.00", "永久", "6折", 0.0)))
        // The first product's price, 6.00, is the one shown after the list arrives.
        assertEquals("6.00", activity.text(R.id.price))
        // Both payment options are tried in turn. Each must close the pay dialog and open a
        // failure dialog that cannot be cancelled.
        for (way in listOf("支付宝", "微信支付")) {
            activity.findViewById<View>(R.id.payButton).performClick()
            val payDialog = ShadowDialog.getLatestDialog()
            (Screen.find(payDialog.window!!.decorView, way)!!.parent as View).performClick()
            val failure = next(payDialog)
            assertFalse(payDialog.isShowing)
            assertFalse(shadowOf(failure).isCancelable)
            press(failure, "确定")
            // No VIP row is written after either failed payment.
            assertEquals(0L, storedVips())
        }
    }

    @Test
    fun aLastingVipShowsTheActiveStateWithDaysLeft() {
        // The expiry is 10 days plus one hour ahead: 10 × 86,400,000 + 3,600,000 ms. The extra
        // hour keeps the whole-day count at 10 despite the milliseconds spent in setup.
        val activity = open(System.currentTimeMillis() + 10 * 86_400_000L + 3_600_000L)
        // the page shows the Vip once the start's sync has read it
        Screen.waitUntil { activity.text(R.id.statusText).isNotEmpty() }
        assertEquals("已激活免广告特权", activity.text(R.id.statusText))
        // Only the prefix is checked, because the expiry date after it depends on the current
        // time.
        assertTrue(activity.text(R.id.expirationtime).startsWith("10天\n到期时间："))
    }

    @Test
    fun anExpiredVipShowsTheExpiredState() {
        // An expiry one second in the past is already expired.
        val activity = open(System.currentTimeMillis() - 1000L)
        // the page shows the Vip once the start's sync has read it
        Screen.waitUntil { activity.text(R.id.statusText).isNotEmpty() }
        assertEquals("免广告特权已过期", activity.text(R.id.statusText))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.payButton).visibility)
    }

    @Test
    fun aCouponWithASpecialCharacterIsRefusedAndAValidOneEndsInTheFailureDialog() {
        val activity = open()
        activity.findViewById<View>(R.id.couponCodeCard).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val layout = dialog.findViewById<TextInputLayout>(R.id.couponCodeLayout)!!
        // "#" counts as a special character, so the layout's error appears while the text is
        // entered, before any confirm.
        dialog.findViewById<EditText>(R.id.codeInput)!!.setText("ab#12")
        assertEquals("不能包含特殊字符", layout.error)
        dialog.findViewById<EditText>(R.id.codeInput)!!.setText("ab12")
        // Replacing the text with letters and digits only turns the error off.
        assertFalse(layout.isErrorEnabled)
        press(dialog, "确定")
        // Only the appearance of the dialog that follows confirm is awaited, and no VIP may be
        // stored afterwards.
        next(dialog)
        assertEquals(0L, storedVips())
    }

    @Test
    fun restoreFromTheAccountAndFromTheDeviceEndInTheirFailureBranch() {
        val activity = open()
        // no user: restore goes through logging in
        Screen.find(activity.window.decorView, "恢复购买")!!.performClick()
        press(ShadowDialog.getLatestDialog(), "从账号恢复")
        loginFails()
        // Cancel closes the login dialog, which is still showing after the failed attempt.
        press(ShadowDialog.getLatestDialog(), "取消")

        // a user logged in on the main screen: restore asks the server for the device's VIP
        UserManager.currentUser = User("token-1", activity.getString(R.string.publicKey), 0, 0L, null, null, "amy")
        Screen.find(activity.window.decorView, "恢复购买")!!.performClick()
        val restore = ShadowDialog.getLatestDialog()
        press(restore, "从设备恢复")
        // next waits for the dialog that answers the device restore. After it, the spinner must be
        // off and still no VIP may be stored.
        next(restore)
        assertFalse(activity.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing)
        assertEquals(0L, storedVips())
    }

    @Test
    fun restoreByImeiAsksAgainForThePhonePermissionAndSaysWhenTheImeiIsKept() {
        val activity = open()
        // denied once: the explanation's button asks again
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true)
        Screen.find(activity.window.decorView, "恢复购买")!!.performClick()
        var restore = ShadowDialog.getLatestDialog()
        press(restore, "从设备IMEI恢复")
        press(next(restore), "确定")
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        // allowed, but since Android 10 the IMEI is for privileged apps only: the read is refused
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // The TelephonyManager shadow now refuses the read even though the app holds
        // READ_PHONE_STATE.
        shadowOf(activity.getSystemService(TelephonyManager::class.java)).setReadPhoneStatePermission(false)
        Screen.find(activity.window.decorView, "恢复购买")!!.performClick()
        restore = ShadowDialog.getLatestDialog()
        press(restore, "从设备IMEI恢复")
        // The refused read surfaces as a message on the page that begins with the IMEI failure
        // text.
        assertTrue(Screen.texts(activity).any { it.startsWith("无法获取IMEI") })
    }

    @Test
    fun bindingTheAccountOfADeviceVipEndsInTheLoginFailure() {
        // A 10-day device Vip is seeded, which gives the page a device VIP to bind to an account.
        val activity = open(System.currentTimeMillis() + 10 * 86_400_000L)
        Screen.find(activity.window.decorView, "绑定账户")!!.performClick()
        loginFails()
        // The seeded row is still the only one, so a failed login neither removes it nor adds
        // another.
        assertEquals(1L, storedVips())
    }
}
