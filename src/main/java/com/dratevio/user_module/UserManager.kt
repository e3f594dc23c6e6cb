/*
 * Manages the signed-in account: each public method builds an RxJava Observable that does its
 * database and HTTP work on the io scheduler and delivers results to an Observer on the Android
 * main thread. The account lives in a local database opened through UserSession.initDatabase and
 * read through UserSession.database. The first row of userDao().all is treated as the current
 * user, and currentUser and UserViewModel.userLiveData mirror it in memory. Login, registration,
 * SMS login and phone or password changes all pass the server reply to handleLoginResponse, which
 * stores the decoded account and emits a map with isSuccess, msg, userData and vipData keys that
 * the callers' observers unpack. A reply equal to the literal "err" from HttpClient.post is
 * treated as a failed request throughout.
 */
package com.dratevio.user_module

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import com.crypto.util.AesCrypt
import com.dratevio.crypto.RsaEncryptor
import com.dratevio.user_module.model.CleanRecord
import com.dratevio.user_module.model.User
import com.dratevio.user_module.model.Vip as VIP
import com.dratevio.user_module.callback.CompleteCallback
import com.dratevio.user_module.callback.ResultCallback
import com.dratevio.user_module.callback.ResultDispatcher
import com.dratevio.user_module.pay.CleanRecordRepository
import com.dratevio.user_module.pay.CryptoUtil
import com.dratevio.user_module.pay.HttpClient
import com.dratevio.user_module.pay.LoadingDialogHelper
import com.dratevio.user_module.pay.UserSession
import com.dratevio.user_module.viewmodel.UserViewModel
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * A Kotlin object, so one instance holds currentUser and currentVip for the whole process; they
 * are written from io threads inside the observables and from the caller's thread in initUser.
 */
object UserManager {

    /**
     * Set by initUser, fetchUserInfo and handleLoginResponse, and cleared to null by deleteAccount
     * and logout; publicly writable.
     */
    var currentUser: User? = null
    /**
     * Written only in handleLoginResponse and not read anywhere in this object.
     */
    private var currentVip: VIP? = null

    // ---------- private helper ----------
    private fun handleLoginResponse(
        emitter: ObservableEmitter<HashMap<String, Any?>>,
        responseRaw: String,
        activity: FragmentActivity
    ) {
        // Turns one raw server reply into exactly one result map on emitter, then completes it;
        // the login, register, SMS, phone-change and password-change flows all end here.
        val response = HashMap<String, Any?>()
        try {
            // "err" is the value the callers treat as a failed HttpClient.post; it becomes a
            // failure with an empty msg.
            if (responseRaw == "err") {
                response["isSuccess"] = false
                response["msg"] = ""
                emitter.onNext(response)
            } else {
                val json = JSONObject(responseRaw)
                // getInt throws when the reply is not JSON or has no code, and the catch below
                // turns that into a failure map.
                val code = json.getInt("code")
                // Code -1 and any other non-zero code both report failure with the server's msg;
                // only 0 stores an account.
                when (code) {
                    -1 -> {
                        response["isSuccess"] = false
                        response["msg"] = json.getString("msg")
                        emitter.onNext(response)
                    }

                    0 -> {
                        val data = json.getString("data")
                        // The data field is AES-decrypted with the key from
                        // NDKEncode.encode(activity) and parsed as JSON; if any of the six fields
                        // read below is missing, getString or getLong throws and the catch reports
                        // failure.
                        val key = AesCrypt.decrypt(NDKEncode.encode(activity), data)
                        val dataObject = JSONObject(key)

                        val accessToken = dataObject.getString("token")
                        val publicKey = dataObject.getString("publicKey")
                        val username = dataObject.getString("username")
                        val cleanCount = dataObject.getInt("cleanCount")
                        val totalSizeLong = dataObject.getLong("totalCleanSize")
                        val expirationtime = dataObject.getLong("expirationtime")

                        // 保存到数据库
                        UserSession.initDatabase(activity)
                        val db = UserSession.database
                        val user = User(accessToken, publicKey, cleanCount, totalSizeLong, null, null, username)
                        val vip = VIP(accessToken, expirationtime)
                        // A fresh CleanRecord keyed by the new token, with both counters at 0.
                        val cr = CleanRecord(user.token,
                            0,
                                0)
                        if (db == null) return
                        db.cleanRecordDao().insert(cr)
                        db.userDao().insert(user)
                        // The vip row whose id equals the value from UuidStore is removed before
                        // the VIP keyed by the login token is inserted.
                        val uuid = UuidStore.instance.getUuid(activity)
                        if (uuid != null) {
                            db.vipDao().deleteById(uuid)
                        }
                        db.vipDao().insert(vip)

                        // The database is closed before the view model is touched; the user and
                        // vip objects stay in the response map for the caller.
                        UserSession.closeDatabase()

                        response["isSuccess"] = true
                        response["msg"] = ""
                        response["userData"] = user
                        response["vipData"] = vip

                        // 通知 ViewModel
                        val vm = ViewModelProviders.of(activity).get(UserViewModel::class.java)
                        // This runs on the io thread, so the LiveData is updated with postValue,
                        // which may be called from any thread, rather than setValue.
                        currentUser = user
                        currentVip = vip
                        vm.userLiveData.postValue(user)

                        // Called only after the rows are written and currentUser is set.
                        UserApi.instance.syncUser(activity)

                        // The success map is the only one with userData and vipData; the observers
                        // cast them to User and VIP only when isSuccess is true.
                        emitter.onNext(response)
                    }

                    else -> emitter.onNext(hashMapOf("isSuccess" to false, "msg" to json.getString("msg")))
                }
            }
            // Reached for the "err", -1, other-code and success branches alike, so each path sends
            // one onNext then onComplete.
            emitter.onComplete()
        } catch (e: Exception) {
            // Any exception from parsing, decryption or the database becomes a failure map with an
            // empty msg; this method itself never calls onError.
            e.printStackTrace()
            response["isSuccess"] = false
            response["msg"] = ""
            emitter.onNext(response)
            emitter.onComplete()
        }
    }

    /**
     * Sends the counters stored in CleanRecordRepository for the stored user, and on code 0 resets
     * them to zero so the same totals are not sent again. callback runs only on onComplete; the
     * "User is Null" error goes to the empty onError, so callback is not called then.
     */
    fun uploadCleanRecord(context: Context?, callback: CompleteCallback?) {
        Observable.create { emitter: ObservableEmitter<String> ->
            UserSession.initDatabase(context)
            val db = UserSession.database
            if (db != null) {
                val user = db.userDao().all
                // The database is closed right after reading users; the clean record is read
                // through CleanRecordRepository instead.
                UserSession.closeDatabase()

                if (user.isEmpty()) {
                    emitter.tryOnError(Throwable("User is Null"))
                } else {
                    val u = user[0]
                    // context!! throws when context is null; inside Observable.create that
                    // exception reaches onError, so callback is not called.
                    val cr = CleanRecordRepository.INSTANCE.getCleanRecord(context!!, u.token)

                    val params = HashMap<String, String>()
                    val userInfoMap = HashMap<String, Any?>()
                    // A missing record counts as zero, e.g. cr == null sends cleanCount 0 and
                    // totalCleanSize 0.
                    userInfoMap["cleanCount"] = cr?.cleanCount ?: 0
                    userInfoMap["totalCleanSize"] = cr?.totalCleanSize ?: 0
                    userInfoMap["brith"] = u.brith
                    userInfoMap["username"] = u.username
                    userInfoMap["gender"] = u.gender

                    val userInfo = JSONObject(userInfoMap)
                    params["token"] = u.token
                    // The whole userInfo JSON is RSA-encrypted with the stored user's publicKey,
                    // while the token is sent unencrypted next to it.
                    params["userInfo"] = RsaEncryptor.encryptRsa(userInfo.toString(), u.publicKey)
                    val urlAddr = AesCrypt.decrypt(NDKEncode.encode(context), "")
                    val resp = HttpClient.post(urlAddr, params, "utf-8")
                    try {
                        val json = JSONObject(resp)
                        // Only code 0 zeroes the local counters; any other code leaves them to be
                        // sent on the next upload.
                        if (json.getInt("code") == 0) {
                            if (cr != null) {
                                cr.cleanCount = 0
                                cr.totalCleanSize = 0L
                                CleanRecordRepository.INSTANCE.saveCleanRecord(context, cr)
                            }
                        }
                    } catch (e: Exception) {
                        emitter.onComplete()
                    }
                    emitter.onComplete()
                }
            }
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(o: String) {}
                override fun onError(e: Throwable) {}
                // Runs on the main thread because of observeOn.
                override fun onComplete() {
                    callback?.onComplete()
                }
            })
    }

    /**
     * Loads the stored user into currentUser and the view model, then refreshes the user's info and VIP
     * state from the server.
     */
    fun initUser(activity: FragmentActivity) {
        UserSession.initDatabase(activity)
        // Reads the database on the calling thread and sets the LiveData with value, which
        // requires the main thread, unlike the postValue calls used from background work
        // elsewhere.
        currentUser = UserSession.database?.userDao()?.all?.firstOrNull()
        ViewModelProviders.of(activity).get(UserViewModel::class.java).userLiveData.value = currentUser
        // The server refresh runs in the background after the stored user is already shown.
        fetchUserInfo(activity)
        UserApi.instance.syncUser(activity)
    }

    fun fetchUserInfo(activity: FragmentActivity?) {
        // activity!! is evaluated before the observable is built, so a null activity throws on the
        // caller's thread.
        val vm = ViewModelProviders.of(activity!!).get(UserViewModel::class.java)
        // Emits 0 when the server returned fresh info and -1 when it answered code -1; the
        // observer logs out only on -1.
        Observable.create { emitter: ObservableEmitter<Int> ->
            UserSession.initDatabase(activity)
            val db = UserSession.database
            if (db != null) {
                val user = db.userDao().all
                if (user.isEmpty()) {
                    emitter.onComplete()
                } else {
                    val u = user[0]
                    val params = HashMap<String, String>()
                    params["token"] = user[0].token
                    val urlAddr = AesCrypt.decrypt(NDKEncode.encode(activity), "")
                    val resp = HttpClient.post(urlAddr, params, "utf-8")
                    // An "err" reply leaves the stored user unchanged and emits nothing.
                    if (resp != "err") {
                        val json = JSONObject(resp)
                        val code = json.getInt("code")
                        // Code -1 is passed to onNext, which calls logout on the main thread.
                        if (code == -1) {
                            emitter.onNext(-1)
                        }
                        if (code == 0) {
                            // The reply carries key and userInfo separately; CryptoUtil.decrypt
                            // combines them with the stored user's publicKey to get the JSON text.
                            val key = json.getString("key")
                            val userInfoStr = json.getString("userInfo")
                            val userInfo = CryptoUtil.decrypt(userInfoStr, key, u.publicKey)
                            val info = JSONObject(userInfo)
                            u.username = info.getString("username")
                            u.cleanCount = info.getInt("cleanCount")
                            u.totalCleanSize = info.getLong("totalCleanSize")
                            // Only username, cleanCount and totalCleanSize are replaced; token,
                            // publicKey and the other fields keep their stored values.
                            currentUser = u
                            db.userDao().update(u)
                            vm.userLiveData.postValue(currentUser)
                            emitter.onNext(0)
                        }
                    }
                }
                // Closes the database on both the empty and non-empty paths once db was non-null.
                UserSession.closeDatabase()
            }
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<Int> {
                override fun onSubscribe(d: Disposable) {}
                // 0 needs no action here, since currentUser and the LiveData were already updated
                // in the background.
                override fun onNext(i: Int) {
                    if (i == -1) {
                        logout(activity)
                    }
                }
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    /**
     * Sends the password, RSA-encrypted with the stored publicKey, plus the token; on code 0 the
     * local user and vip rows are removed and state is cleared. The raw reply string is passed to
     * the observer, which parses it again to report to listener.
     */
    fun deleteAccount(activity: FragmentActivity?, pass: String, listener: ResultCallback) {
        Observable.create { emitter: ObservableEmitter<String> ->
            UserSession.initDatabase(activity)
            val db = UserSession.database
            if (db != null) {
                val users = db.userDao().all

                if (users.isEmpty()) {
                    emitter.tryOnError(Throwable("User is Null"))
                } else {
                    val u = users[0]
                    val params = HashMap<String, String>()
                    params["token"] = u.token
                    params["pass"] = RsaEncryptor.encryptRsa(pass, u.publicKey)
                    val urlAddr = AesCrypt.decrypt(NDKEncode.encode(activity), "")
                    val resp = HttpClient.post(urlAddr, params, "utf-8")
                    // The database is closed and "err" forwarded unchanged, so the observer
                    // reports failure with an empty message.
                    if (resp == "err") { UserSession.closeDatabase(); emitter.onNext(resp); return@create }
                    // A non-JSON reply throws here and reaches onError, which reports false with
                    // an empty message.
                    val json = JSONObject(resp)
                    if (json.getInt("code") == 0) {
                        val vm = ViewModelProviders.of(activity!!).get(UserViewModel::class.java)
                        // The vip row is deleted by token because handleLoginResponse inserts VIP
                        // keyed by the same accessToken.
                        db.vipDao().deleteById(u.token)
                        db.userDao().delete(u)
                        UserSession.closeDatabase()
                        vm.userLiveData.postValue(null)
                        currentUser = null
                        UserApi.instance.syncUser(activity)
                    } else {
                        UserSession.closeDatabase()
                    }
                    // Forwarded whatever the code; the observer decides success from code again.
                    emitter.onNext(resp)
                }
            }
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(s: String) {
                    // E.g. {"code":0,"msg":"ok"} gives onResult(true,"ok"), {"code":2,"msg":"x"}
                    // gives onResult(false,"x"), and "err" gives onResult(false,"").
                    if (s != "err") {
                        try {
                            val json = JSONObject(s)
                            if (json.getInt("code") == 0) {
                                listener.onResult(true, json.getString("msg"))
                            } else {
                                listener.onResult(false, json.getString("msg"))
                            }
                        } catch (e: Exception) {
                            listener.onResult(false, "")
                        }
                    } else {
                        listener.onResult(false, "")
                    }
                }

                // Also covers the "User is Null" case when no user is stored.
                override fun onError(e: Throwable) {
                    listener.onResult(false, "")
                }
                override fun onComplete() {}
            })
    }

    /**
     * No user is logged in yet, so the phone number is encrypted with the app's publicKey string
     * resource instead of a per-user key.
     */
    fun requestSmsCode(phoneNum: String, context: Context?, result: ResultDispatcher) {
        Observable.create { emitter: ObservableEmitter<String> ->
            try {
                val params = HashMap<String, String>()
                params["phone"] = RsaEncryptor.encryptRsa(phoneNum, context?.resources?.getString(R.string.publicKey))
                val urlAddr = AesCrypt.decrypt(NDKEncode.encode(context), "")
                val response = HttpClient.post(urlAddr, params, "utf-8")
                // The raw reply is passed through; it is interpreted on the main thread in onNext.
                emitter.onNext(response)
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(s: String) {
                    try {
                        val msg: String
                        if (s != "err") {
                            val respObj = JSONObject(s)
                            val code = respObj.getInt("code")
                            if (code == 0) {
                                // Success reports the fixed string "验证码获取成功" rather than the
                                // server's msg.
                                result.onResult(true, "验证码获取成功")
                                return
                            } else {
                                msg = respObj.getString("msg")
                            }
                        } else {
                            msg = ""
                        }
                        // A non-zero code reports the server's msg; an "err" reply reports an
                        // empty msg.
                        result.onResult(false, msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        result.onResult(false, "")
                    }
                }

                override fun onError(e: Throwable) {
                    result.onResult(false, "")
                }

                override fun onComplete() {}
            })
    }

    fun resetPassword(phoneNum: String, code: String, newPass: String, result: ResultDispatcher, context: Context?) {
        // All three fields use the app's publicKey resource; success is code == 0 and msg is
        // always the server's text. A parse error thrown inside create reaches onError as a
        // failure with an empty message.
        Observable.create { emitter: ObservableEmitter<HashMap<String, Any?>> ->

                val params = HashMap<String, String>()
                params["phone"] = RsaEncryptor.encryptRsa(phoneNum, context?.resources?.getString(R.string.publicKey))
                params["code"] = RsaEncryptor.encryptRsa(code, context?.resources?.getString(R.string.publicKey))
                params["pass"] = RsaEncryptor.encryptRsa(newPass, context?.resources?.getString(R.string.publicKey))
                val urlAddr = AesCrypt.decrypt(NDKEncode.encode(context), "")
                val response = HttpClient.post(urlAddr, params, "utf-8")
                if (response != "err") {
                    val json = JSONObject(response)
                    val resultCode = json.getInt("code")
                    val responseMap = HashMap<String, Any?>()
                    responseMap["isSuccess"] = resultCode == 0
                    responseMap["msg"] = json.getString("msg")
                    emitter.onNext(responseMap)
                } else {
                    emitter.onNext(hashMapOf("isSuccess" to false, "msg" to ""))
                }
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<HashMap<String, Any?>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(o: HashMap<String, Any?>) {
                    val isSuccess = o["isSuccess"] as Boolean
                    val msg = o["msg"] as String
                    // User and VIP are always null here because a password reset does not sign in.
                    result.onResultWithData(isSuccess, msg, null, null)
                }

                override fun onError(e: Throwable) {
                    result.onResultWithData(false, "", null, null)
                }

                override fun onComplete() {}
            })
    }

    /**
     * Sends the encrypted phone and code with login set to "0"; handleLoginResponse stores the
     * account when the reply succeeds.
     */
    fun loginWithSms(phone: String, code: String, result: ResultDispatcher, activity: FragmentActivity) {
        Observable.create { emitter: ObservableEmitter<HashMap<String, Any?>> ->
            val params = HashMap<String, String>()
            params["phone"] = RsaEncryptor.encryptRsa(phone, activity.resources.getString(R.string.publicKey))
            params["code"] = RsaEncryptor.encryptRsa(code, activity.resources.getString(R.string.publicKey))
            params["login"] = "0"
            val urlAddr = AesCrypt.decrypt(NDKEncode.encode(activity), "")
            val response = HttpClient.post(urlAddr, params, "utf-8")
            // handleLoginResponse catches its own exceptions, so only failures before this call,
            // in encryption or the HTTP post, reach onError.
            handleLoginResponse(emitter, response, activity)
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<HashMap<String, Any?>> {
                override fun onSubscribe(d: Disposable) {}
                // On success the map always holds userData and vipData, so both casts succeed; on
                // failure only msg is used.
                override fun onNext(o: HashMap<String, Any?>) {
                    val isSuccess = o["isSuccess"] as Boolean
                    if (!isSuccess) {
                        result.onResultWithData(isSuccess, o["msg"] as String, null, null)
                    } else {
                        result.onResultWithData(isSuccess, o["msg"] as String, o["userData"] as User, o["vipData"] as VIP)
                    }
                }

                // Errors raised before handleLoginResponse end here without calling result.
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    /**
     * Same flow as loginWithSms, but with a password and no login flag, and with a try/catch that
     * routes early failures to onError, which reports false.
     */
    fun register(phoneNum: String, pass: String, code: String, result: ResultDispatcher, activity: FragmentActivity) {
        Observable.create { emitter: ObservableEmitter<HashMap<String, Any?>> ->
            try {
                val params = HashMap<String, String>()
                params["phone"] = RsaEncryptor.encryptRsa(phoneNum, activity.resources.getString(R.string.publicKey))
                params["code"] = RsaEncryptor.encryptRsa(code, activity.resources.getString(R.string.publicKey))
                params["pass"] = RsaEncryptor.encryptRsa(pass, activity.resources.getString(R.string.publicKey))
                val urlAddr = AesCrypt.decrypt(NDKEncode.encode(activity), "")
                val response = HttpClient.post(urlAddr, params, "utf-8")
                handleLoginResponse(emitter, response, activity)
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onError(e)
            }
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<HashMap<String, Any?>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(o: HashMap<String, Any?>) {
                    val isSuccess = o["isSuccess"] as Boolean
                    if (!isSuccess) {
                        result.onResultWithData(isSuccess, o["msg"] as String, null, null)
                    } else {
                        result.onResultWithData(isSuccess, o["msg"] as String, o["userData"] as User, o["vipData"] as VIP)
                    }
                }

                override fun onError(e: Throwable) {
                    result.onResultWithData(false, "", null, null)
                }
                override fun onComplete() {
                }
            })
    }

    /**
     * Shows a loading dialog on the caller's thread; it is dismissed in onNext once local data is
     * cleared, or at once when no user is stored. fetchUserInfo also calls this when the server
     * returns code -1.
     */
    fun logout(activity: FragmentActivity?) {
        val progressDialog = LoadingDialogHelper.INSTANCE.showLoadingDialog(
            activity
        )
        Observable.create<String> { emitter ->
            UserSession.initDatabase(activity)
            val db = UserSession.database
            if (db != null) {
                val users = db.userDao().all
                // With no stored user, "" is emitted only so the dialog is dismissed.
                if (users.isEmpty()) {
                    emitter.onNext("")
                } else {
                    val u = users[0]
                    val params = HashMap<String, String>()
                    params["token"] = u.token
                    val vm = ViewModelProviders.of(activity!!).get(UserViewModel::class.java)
                    // Local rows and state are removed first and the dialog is dismissed before
                    // the network call, so the UI does not wait for the server.
                    db.vipDao().deleteById(u.token)
                    db.userDao().delete(u)
                    UserSession.closeDatabase()

                    emitter.onNext("")
                    vm.userLiveData.postValue(null)
                    currentUser = null
                    UserApi.instance.syncUser(activity)
                    val urlAddr = AesCrypt.decrypt(NDKEncode.encode(activity), "")
                    // The server's reply is not read; local logout has already happened whatever
                    // it returns.
                    HttpClient.post(urlAddr, params, "utf-8")
                }
            }
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(o: String) {
                    progressDialog.dismiss()
                }

                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    /**
     * Same flow as loginWithSms, but sends the encrypted password under "password" instead of a
     * code.
     */
    fun passwordLogin(phone: String, pass: String, result: ResultDispatcher, activity: FragmentActivity) {
        Observable.create { emitter: ObservableEmitter<HashMap<String, Any?>> ->
            val params = HashMap<String, String?>()
            params["phone"] = RsaEncryptor.encryptRsa(phone, activity.resources.getString(R.string.publicKey))
            params["password"] = RsaEncryptor.encryptRsa(pass, activity.resources.getString(R.string.publicKey))
            params["login"] = "0"
            val urlAddr = AesCrypt.decrypt(NDKEncode.encode(activity), "")
            val response = HttpClient.post(urlAddr, params, "utf-8")
            handleLoginResponse(emitter, response, activity)
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<HashMap<String, Any?>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(o: HashMap<String, Any?>) {
                    val isSuccess = o["isSuccess"] as Boolean
                    if (!isSuccess) {
                        result.onResultWithData(isSuccess, o["msg"] as String, null, null)
                    } else {
                        result.onResultWithData(isSuccess, o["msg"] as String, o["userData"] as User, o["vipData"] as VIP)
                    }
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    fun changePhone(newPhone: String, pass: String, code: String, result: ResultDispatcher, activity: FragmentActivity) {
        // The database is read on the caller's thread before the observable starts; with no
        // database or no stored user the method returns without calling result.
        UserSession.initDatabase(activity)
        val db = UserSession.database
        if (db == null) return
        val users = db.userDao().all
        // The VIP list is captured now and its first entry is deleted later, only if the server
        // accepts the change.
        val vips = db.vipDao().all
        if (users.isEmpty()) return
        val u = users[0]
        Observable.create{ emitter: ObservableEmitter<HashMap<String, Any?>> ->
            val params = HashMap<String, String?>()
            // The user is signed in, so fields use the stored user's publicKey rather than the app
            // resource key.
            params["newPhone"] = RsaEncryptor.encryptRsa(newPhone, u.publicKey)
            params["code"] = RsaEncryptor.encryptRsa(code, u.publicKey)
            params["pass"] = RsaEncryptor.encryptRsa(pass, u.publicKey)
            params["token"] = u.token
            val urlAddr = AesCrypt.decrypt(NDKEncode.encode(activity), "")
            val response = HttpClient.post(urlAddr, params, "utf-8")
            if (response != "err") {
                val json = JSONObject(response)
                val resultCode = json.getInt("code")
                // On code 0 the old user and first VIP are removed before handleLoginResponse
                // parses the same reply and inserts the new account, so the reply must carry an
                // encrypted data field like a login reply.
                if (resultCode == 0) {
                    // 删除旧的本地账号，新数据由 handleLoginResponse 保存
                    db.userDao().delete(u)
                    if (vips.size != 0) {
                        db.vipDao().delete(vips[0])
                    }
                }
            }
            // Called for every reply, including "err" and non-zero codes, so the observer always
            // gets one result map.
            handleLoginResponse(emitter, response, activity)
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<HashMap<String, Any?>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(o: HashMap<String, Any?>) {
                    val isSuccess = o["isSuccess"] as Boolean
                    if (!isSuccess) {
                        result.onResultWithData(isSuccess, o["msg"] as String, null, null)
                    } else {
                        result.onResultWithData(isSuccess, o["msg"] as String, o["userData"] as User, o["vipData"] as VIP)
                    }
                }

                override fun onError(e: Throwable) {
                    result.onResultWithData(false, "", null, null)
                }
                override fun onComplete() {}
            })
    }

    /**
     * Same flow as changePhone, sending phone, code, new password and token; on code 0 the old
     * account is replaced by the one handleLoginResponse decodes from the reply.
     */
    fun changePassword(phoneNum: String, code: String, newPass: String, result: ResultDispatcher, activity: FragmentActivity) {
        UserSession.initDatabase(activity)
        val db = UserSession.database
        if (db == null) return
        val users = db.userDao().all
        val vips = db.vipDao().all
        if (users.isEmpty()) return
        val u = users[0]
        Observable.create{ emitter: ObservableEmitter<HashMap<String, Any?>> ->
            val params = HashMap<String, String?>()
            // Encrypted with the stored user's publicKey, unlike resetPassword, which uses the app
            // resource key because no one is signed in.
            params["phone"] = RsaEncryptor.encryptRsa(phoneNum, u.publicKey)
            params["code"] = RsaEncryptor.encryptRsa(code, u.publicKey)
            params["pass"] = RsaEncryptor.encryptRsa(newPass, u.publicKey)
            params["token"] = u.token
            val urlAddr = AesCrypt.decrypt(NDKEncode.encode(activity), "")
            val response = HttpClient.post(urlAddr, params, "utf-8")
            if (response != "err") {
                val json = JSONObject(response)
                val resultCode = json.getInt("code")
                if (resultCode == 0) {
                    // 删除旧的本地账号，新数据由 handleLoginResponse 保存
                    db.userDao().delete(u)
                    if (vips.size != 0) {
                        db.vipDao().delete(vips[0])
                    }
                }
            }
            // Every reply goes through handleLoginResponse, which emits the result map the
            // observer unpacks below.
            handleLoginResponse(emitter, response, activity)
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<HashMap<String, Any?>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onNext(o: HashMap<String, Any?>) {
                    val isSuccess = o["isSuccess"] as Boolean
                    if (!isSuccess) {
                        result.onResultWithData(isSuccess, o["msg"] as String, null, null)
                    } else {
                        result.onResultWithData(isSuccess, o["msg"] as String, o["userData"] as User, o["vipData"] as VIP)
                    }
                }

                override fun onError(e: Throwable) {
                    result.onResultWithData(false, "", null, null)
                }
                override fun onComplete() {}
            })
    }
}
