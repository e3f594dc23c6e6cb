/*
 * Keeps one shared encrypted Room handle for the user database, counted by initDatabase and
 * closeDatabase, and runs the save, load and delete work on new background threads. Each worker
 * opens the handle, makes one DAO call, releases it and then posts the result into the activity's
 * UserViewModel LiveData. Every initDatabase must be paired with exactly one closeDatabase, or the
 * handle stays open or closes while still in use. Both methods lock on this object, but the DAO
 * calls run outside that lock.
 */
package com.dratevio.user_module.pay

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.room.Room
import com.commonsware.cwac.saferoom.SafeHelperFactory
import com.dratevio.user_module.NDKEncode
import com.dratevio.user_module.UserManager
import com.dratevio.user_module.callback.CompleteCallback
import com.dratevio.user_module.db.UserDataBase
import com.dratevio.user_module.model.User
import com.dratevio.user_module.viewmodel.UserViewModel

object UserSession {
    /**
     * Only initDatabase and closeDatabase replace it, and null means no open handle.
     */
    var database: UserDataBase? = null
        private set

    // callers between an initDatabase and their closeDatabase; the handle is closed when the last one leaves
    private var users = 0

    @Synchronized
    fun initDatabase(context: Context?) {
        // A handle that is missing or already closed is rebuilt; an open one is reused.
        if (database == null || !database!!.isOpen) {
            // A null context throws here only when a build is needed, and passes unnoticed while a
            // handle is open.
            val builder = Room.databaseBuilder(context!!, UserDataBase::class.java, "user.db")
            // encrypted open helper keyed by the native-derived passphrase
            val factory = SafeHelperFactory(NDKEncode.encode(context).toCharArray())
            database = builder.openHelperFactory(factory).allowMainThreadQueries().build()
            // opened under the lock that closeDatabase holds, so no thread closes it while it opens
            database!!.openHelper.writableDatabase
        }
        // Counted on every call, including when the existing handle is reused.
        users++
    }

    fun loadCurrentUser(activity: FragmentActivity) {
        val thread = LoadUserThread(activity)
        thread.start()
    }

    fun saveUser(activity: FragmentActivity, user: User) {
        val thread = SaveUserThread(activity, user)
        thread.start()
    }

    /**
     * Closes only when no other caller still uses the handle. Clearing the reference makes the next
     * initDatabase build a fresh instance.
     */
    @Synchronized
    fun closeDatabase() {
        // Example: two threads call initDatabase, so users is 2; the first close leaves 1 and the
        // handle stays open, and the second reaches 0 and closes it. When database is already
        // null, the count is left unchanged.
        if (database != null && --users <= 0) {
            database!!.close()
            database = null
            users = 0
        }
    }

    fun deleteUser(activity: FragmentActivity, user: User) {
        val thread = LogoutThread(activity, user)
        thread.start()
    }

    private class SaveUserThread(private val activity: FragmentActivity, private val user: User) : Thread() {

        override fun run() {
            initDatabase(activity)
            if (database != null) {
                val viewModel = ViewModelProviders.of(activity).get(UserViewModel::class.java)
                database!!.userDao().insert(user)
                closeDatabase()
                // postValue hands the user to observers on the main thread, after the handle has
                // been released.
                viewModel.userLiveData.postValue(user)
                // The upload starts on the UI thread, and its completion is ignored.
                activity.runOnUiThread { UserManager.uploadCleanRecord( activity, object : CompleteCallback {
                    override fun onComplete() {

                    }
                }) }
            }
        }
    }

    private class LoadUserThread(private val activity: FragmentActivity) : Thread() {

        override fun run() {
            initDatabase(activity)
            if (database != null) {
                val viewModel = ViewModelProviders.of(activity).get(UserViewModel::class.java)
                val userList = database!!.userDao().all
                closeDatabase()
                // Only the first row is used, and an empty table posts null.
                val user = if (userList.isEmpty()) null else userList[0]
                viewModel.userLiveData.postValue(user)
            }
        }
    }

    private class LogoutThread(private val activity: FragmentActivity, private val user: User) : Thread() {

        override fun run() {
            initDatabase(activity)
            if (database != null) {
                val viewModel = ViewModelProviders.of(activity).get(UserViewModel::class.java)
                database!!.userDao().delete(user)
                closeDatabase()
                // Logging out clears both the user and the vip LiveData.
                viewModel.userLiveData.postValue(null)
                viewModel.vipLiveData.postValue(null)
            }
        }
    }
}
