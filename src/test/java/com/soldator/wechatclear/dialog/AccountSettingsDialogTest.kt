/*
 * Checks the account menu in ChatClearActivity's drawer for a user stored before the activity
 * starts. The first three rows each open a form that sendAndFail fills and sends. Afterwards the
 * user must still be in UserManager, in the activity's UserViewModel and in the user table of
 * user.db read from disk. The fourth row logs out and must empty all three.
 */
package com.soldator.wechatclear.dialog

import android.content.DialogInterface
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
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
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AccountSettingsDialogTest {

    @After
    fun closeDatabase() {
        Screen.close()
    }

    @Test
    fun eachActionEndsInItsFailureBranchKeepingTheUserAndLogoutClearsIt() {
        Screen.pace()
        val context = RuntimeEnvironment.getApplication()
        val user = User("token-1", context.getString(R.string.publicKey), 0, 0L, null, null, "amy")
        // The database is opened and the row inserted before the activity is built, so it starts
        // logged in, as the header check below asserts.
        UserSession.initDatabase(context)
        UserSession.database!!.userDao().insert(user)
        val main = Robolectric.buildActivity(ChatClearActivity::class.java).setup().get()
        val viewModel = ViewModelProviders.of(main)[UserViewModel::class.java]
        val posts = Screen.vipPosts(main)
        // posts[0] is the counter that Screen.vipPosts keeps: 1 after startup here, and 2 only
        // after the logout below.
        Screen.waitUntil { posts[0] == 1 }
        val header = main.findViewById<NavigationView>(R.id.navigation_view).getHeaderView(0)
        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.logged).visibility)

        // Opens the settings list afresh and clicks a row by position; the latest dialog is then
        // the form that row opened.
        fun choose(item: Int): AlertDialog {
            header.findViewById<View>(R.id.userSetBtn).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, item.toLong())
            return ShadowDialog.getLatestDialog() as AlertDialog
        }
        // each sends what was typed; with no server it ends in its failure branch and keeps the user
        for ((item, title) in listOf(0 to "修改密码", 1 to "修改绑定手机", 2 to "注销账户")) {
            val dialog = choose(item)
            assertEquals(title, dialog.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
            sendAndFail(dialog)
            // Cancelled so the next turn starts with no form left open.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        }
        assertEquals("token-1", UserManager.currentUser!!.token)
        assertEquals("token-1", viewModel.userLiveData.value!!.token)
        // Plain SQLite on the file, not Room, so the check sees what was actually written.
        SQLiteDatabase.openDatabase(main.getDatabasePath("user.db").path, null, SQLiteDatabase.OPEN_READONLY).use {
            assertEquals("token-1", DatabaseUtils.stringForQuery(it, "SELECT token FROM user", null))
        }
        // Row 3 is logout; its dialog is not used.
        choose(3)
        // logout ends in a user sync of its own
        Screen.waitUntil { viewModel.userLiveData.value == null && posts[0] == 2 }
        assertNull(viewModel.userLiveData.value)
        assertNull(UserManager.currentUser)
        SQLiteDatabase.openDatabase(main.getDatabasePath("user.db").path, null, SQLiteDatabase.OPEN_READONLY).use {
            assertEquals(0L, DatabaseUtils.queryNumEntries(it, "user"))
        }
    }
}
