package com.soldator.wechatclear.dialog

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import com.dratevio.user_module.UserManager
import com.dratevio.user_module.model.User
import com.dratevio.user_module.pay.UserSession
import com.dratevio.user_module.viewmodel.UserViewModel
import com.soldator.wechatclear.R
import com.soldator.wechatclear.Screen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AccountSettingsDialogTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @After
    fun closeDatabase() = UserSession.closeDatabase()

    private fun choose(item: Int): AlertDialog {
        AccountSettingsDialog(activity).show(activity)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, item, item.toLong())
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun eachActionOpensItsDialogAndLogoutClearsTheStoredUser() {
        val user = User("token-1", activity.getString(R.string.publicKey), 0, 0L, null, null, "amy")
        UserSession.initDatabase(activity)
        UserSession.database!!.userDao().insert(user)
        // the drawer's state after UserManager.initUser loaded the stored user
        UserManager.currentUser = user
        val viewModel = ViewModelProviders.of(activity)[UserViewModel::class.java]
        viewModel.userLiveData.value = user
        var synced = false
        viewModel.vipLiveData.observeForever { synced = true }

        for ((item, title) in listOf(0 to "修改密码", 1 to "修改绑定手机", 2 to "注销账户")) {
            assertEquals(title, choose(item).findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        }
        choose(3)
        // logout ends in UserApi.syncUser, which posts the Vip after its own database work
        Screen.waitUntil { viewModel.userLiveData.value == null && synced }
        assertNull(viewModel.userLiveData.value)
        assertNull(UserManager.currentUser)
        SQLiteDatabase.openDatabase(activity.getDatabasePath("user.db").path, null, SQLiteDatabase.OPEN_READONLY).use {
            assertEquals(0L, DatabaseUtils.queryNumEntries(it, "user"))
        }
    }
}
