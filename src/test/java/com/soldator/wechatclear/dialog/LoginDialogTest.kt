/*
 * Drives LoginDialog and the forms it opens through each send with no server answering, and checks
 * that every path ends in its failure branch with nobody logged in. Two top-level helpers are
 * shared with the account settings test: snackbarTexts reads the messages on screen, and
 * sendAndFail fills whichever fields a form has, sends it and waits out the progress. Most tests
 * use a bare AppCompatActivity. The SMS-code test needs ChatClearActivity's drawer, so it first
 * waits for the startup sync.
 */
package com.soldator.wechatclear.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dratevio.user_module.UserManager
import com.dratevio.user_module.model.User
import com.dratevio.user_module.pay.UserSession
import com.dratevio.user_module.viewmodel.UserViewModel
import com.google.android.material.navigation.NavigationView
import com.soldator.wechatclear.ChatClearActivity
import com.soldator.wechatclear.R
import com.soldator.wechatclear.Screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The texts of the snackbars shown in a dialog's window. */
fun snackbarTexts(dialog: Dialog): List<String> {
    val texts = ArrayList<String>()
    // Depth-first over the whole tree under the decor view, so a snackbar anywhere in the window
    // counts; two shown give two entries.
    fun walk(v: View) {
        if (v is TextView && v.id == R.id.snackbar_text) texts.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(dialog.window!!.decorView)
    return texts
}

/**
 * Fills the phone, password and code fields that an account dialog has, sends, and waits for its failure branch
 * (no server answers): the progress runs, then ends with the dialog's snackbar, and the dialog stays open.
 */
fun sendAndFail(dialog: AlertDialog) {
    // Fields a form lacks give null and are skipped by ?., so one list serves the register,
    // forgot-password and account forms.
    for ((id, text) in listOf(R.id.phoneInputEditText to "13800000000", R.id.passInputEditText to "password1", R.id.codeInputEditText to "123456")) {
        dialog.findViewById<EditText>(id)?.setText(text)
    }
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    val swipe = dialog.findViewById<SwipeRefreshLayout>(R.id.swipe)!!
    // Checked with no wait after the click, so the progress must start within the button's
    // handler.
    assertTrue(swipe.isRefreshing)
    // The failure snackbar has empty text, so the wait needs both the progress stopped and that
    // snackbar up.
    Screen.waitUntil { !swipe.isRefreshing && "" in snackbarTexts(dialog) }
    assertTrue(dialog.isShowing)
}

@RunWith(RobolectricTestRunner::class)
class LoginDialogTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @After
    fun closeDatabase() {
        Screen.close()
    }

    @Test
    fun loginRefusesAnEmptyPhoneAndStaysOpenWhenTheServerIsDown() {
        var failed = false
        val login = LoginDialog(activity)
        login.showWithListener(activity, object : LoginDialog.LoginListener {
            override fun onSuccess(user: User?) {}
            override fun onFailure() { failed = true }
        })
        val dialog = login.dialog!!
        // Sent with every field empty, which must stop at the phone-number check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screen.waitUntil { "手机号不能为空" in snackbarTexts(dialog) }
        assertTrue("手机号不能为空" in snackbarTexts(dialog))

        login.view.findViewById<EditText>(R.id.phoneInputEditText).setText("13800000000")
        login.view.findViewById<EditText>(R.id.codeInputEditText).setText("password1")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // failed is set by onFailure in the listener above, so this waits for the caller to hear
        // of the failure as well as the screen.
        Screen.waitUntil { failed && "" in snackbarTexts(dialog) }
        assertTrue(failed)
        assertTrue("" in snackbarTexts(dialog))
        assertFalse(login.view.findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing)
        assertTrue(dialog.isShowing)
        assertNull(UserManager.currentUser)
        assertNull(ViewModelProviders.of(activity)[UserViewModel::class.java].userLiveData.value)
    }

    @Test
    fun registerOpensFromLoginAndEndsInRegistersFailure() {
        val login = LoginDialog(activity)
        login.show(activity)
        // The negative button opens registration, and the login dialog closes as it does.
        login.dialog!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertFalse(login.dialog!!.isShowing)
        assertEquals("注册账户", dialog.findViewById<TextView>(R.id.alertTitle)!!.text.toString())

        sendAndFail(dialog)
        assertNull(UserManager.currentUser)
    }

    @Test
    fun forgotPasswordWithTheServerDownEndsInItsFailure() {
        val login = LoginDialog(activity)
        login.show(activity)
        // getCodeBtn on the login form opens the forgot-password form, as the title check below
        // shows.
        login.view.findViewById<View>(R.id.getCodeBtn).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("忘记密码", dialog.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        sendAndFail(dialog)
        assertNull(UserManager.currentUser)
    }

    @Test
    fun smsCodeLoginFromTheDrawerRequestsACodeAndLogsInIntoTheFailureBranch() {
        Screen.pace()
        val main = Robolectric.buildActivity(ChatClearActivity::class.java).setup().get()
        val viewModel = ViewModelProviders.of(main)[UserViewModel::class.java]
        val posts = Screen.vipPosts(main)
        // The startup sync must finish before the header is used, as in the account settings test.
        Screen.waitUntil { posts[0] == 1 }
        val header = main.findViewById<NavigationView>(R.id.navigation_view).getHeaderView(0)
        header.findViewById<View>(R.id.notLogin).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The mode switch and the code button are found by their labels in the decor view.
        Screen.find(dialog.window!!.decorView, "验证码登录")!!.performClick()
        dialog.findViewById<EditText>(R.id.phoneInputEditText)!!.setText("13800000000")
        val getCode = Screen.find(dialog.window!!.decorView, "获取验证码")!!
        getCode.performClick()
        // Checked straight after the click: the button is disabled while the request is out.
        assertFalse(getCode.isEnabled)
        // requestSmsCode fails: the button is free again, no countdown, the (blank) message shows
        Screen.waitUntil { getCode.isEnabled && "" in snackbarTexts(dialog) }
        assertEquals("重新获取", getCode.text.toString())
        // Waits for this snackbar to go, so the login's own empty snackbar below is not mistaken
        // for it.
        Screen.waitUntil { "" !in snackbarTexts(dialog) }

        dialog.findViewById<EditText>(R.id.codeInputEditText)!!.setText("123456")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val swipe = dialog.findViewById<SwipeRefreshLayout>(R.id.swipe)!!
        assertTrue(swipe.isRefreshing)
        Screen.waitUntil { !swipe.isRefreshing && "" in snackbarTexts(dialog) }
        assertTrue(dialog.isShowing)
        assertNull(UserManager.currentUser)
        assertNull(viewModel.userLiveData.value)
        // notLogin still visible shows the header never switched to the logged-in view.
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.notLogin).visibility)
    }
}
