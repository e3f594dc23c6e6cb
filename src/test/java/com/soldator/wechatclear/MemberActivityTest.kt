package com.soldator.wechatclear

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dratevio.user_module.ToggleFlags
import com.dratevio.user_module.UuidStore
import com.dratevio.user_module.model.Vip
import com.dratevio.user_module.pay.UserSession
import com.google.android.material.textfield.TextInputLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MemberActivityTest {

    @After
    fun reset() {
        UserSession.closeDatabase()
        ToggleFlags.setForceUpdate(false)
    }

    /** Opens the member page, with a device Vip stored through the app's DB when expirationtime is given. */
    private fun open(expirationtime: Long? = null): MemberActivity {
        if (expirationtime != null) {
            val context = RuntimeEnvironment.getApplication()
            UuidStore.instance.saveUuid(context, "device-1")
            UserSession.initDatabase(context)
            UserSession.database!!.vipDao().insert(Vip("device-1", expirationtime))
        }
        val activity = Robolectric.buildActivity(MemberActivity::class.java).setup().get()
        Screen.waitUntil { !activity.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing }
        return activity
    }

    private fun MemberActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun withoutVipTheBuyStateShowsAndTheProductListIsDisconnected() {
        val activity = open()
        assertEquals("成为VIP\n即可享受免广告特权", activity.text(R.id.msgText))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.payButton).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.disconnect_layout).visibility)
    }

    @Test
    fun aLastingVipShowsTheActiveStateWithDaysLeft() {
        val activity = open(System.currentTimeMillis() + 10 * 86_400_000L + 3_600_000L)
        assertEquals("已激活免广告特权", activity.text(R.id.statusText))
        assertTrue(activity.text(R.id.expirationtime).startsWith("10天\n到期时间："))
    }

    @Test
    fun anExpiredVipShowsTheExpiredState() {
        val activity = open(System.currentTimeMillis() - 1000L)
        assertEquals("免广告特权已过期", activity.text(R.id.statusText))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.payButton).visibility)
    }

    @Test
    fun aCouponWithASpecialCharacterIsRefused() {
        open().findViewById<View>(R.id.couponCodeCard).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.codeInput)!!.setText("ab#12")
        assertEquals("不能包含特殊字符", dialog.findViewById<TextInputLayout>(R.id.couponCodeLayout)!!.error)
    }
}
