/*
 * Fetches VIP status for either a logged-in token or a device id, reconciles the local Vip table
 * with the answer and posts the result to the activity's UserViewModel. It runs on the io
 * scheduler from UserApi.syncUser. A server error falls back to the cached record, success
 * replaces the cached record, and any other status deletes it. The database is closed in the
 * finally block on every path.
 */
package com.dratevio.user_module;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.MutableLiveData;

import com.dratevio.user_module.dao.VipDao;
import com.dratevio.user_module.db.UserDataBase;
import com.dratevio.user_module.model.User;
import com.dratevio.user_module.model.Vip;
import com.dratevio.user_module.pay.CryptoUtil;
import com.dratevio.user_module.pay.HttpClient;
import com.dratevio.user_module.pay.UserSession;
import com.dratevio.user_module.viewmodel.UserViewModel;

import java.util.HashMap;

import org.json.JSONObject;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;

final class StatusEmitter implements ObservableOnSubscribe<String> {
    final FragmentActivity activity;
    final String id;
    final boolean logged;
    final User user;

    /**
     * When logged is true, id holds a session token; otherwise it is a stored device id. user
     * supplies the public key for decrypting logged-in responses.
     */
    StatusEmitter(boolean logged, String id, FragmentActivity activity, User user) {
        this.logged = logged;
        this.id = id;
        this.activity = activity;
        this.user = user;
    }

    @Override
    public final void subscribe(ObservableEmitter<String> emitter) {
        String str;
        HashMap<String, String> parma = new HashMap<>();
        try {

            // Logged-in calls send the id under "token" and others send it under "userid"; both
            // post through the same postData call.
            if (logged) {

                parma.put("token", id);
                str = HttpClient.postData(com.crypto.util.AesCrypt.decrypt(NDKEncode.encode((Context) activity), ""), parma, "utf-8");//访问查询服务器接口
            } else {
                parma.put("userid", id);
                str = HttpClient.postData(com.crypto.util.AesCrypt.decrypt(NDKEncode.encode((Context) activity), ""), parma, "utf-8");//访问查询服务器接口
            }
            Vip vip = null;
            MutableLiveData<Vip> vipLiveData;
            // A response equal to "err" is treated as a failed request, and the locally cached Vip
            // for id, or null, is posted instead.
            if ("err".equals(str)) {
                //查询失败
                //从本地数据库查找缓存
                UserSession.INSTANCE.initDatabase((Context) activity);
                UserDataBase database = UserSession.INSTANCE.getDatabase();
                if (database != null) {
                    VipDao vipDao = database.vipDao();
                    if (vipDao != null) {
                        vip = vipDao.findById(id);
                    }
                }
                UserViewModel viewModel = ViewModelProviders.of(activity).get(UserViewModel.class);
                vipLiveData = viewModel.getVipLiveData();
            } else {
                JSONObject jgson = new JSONObject(str);
                int status = jgson.getInt("status");
                // Status 0 is success; any other status falls through to removing the local
                // record.
                if (status == 0) {
                    if (logged) {
                        String aseKey = jgson.getString("key");
                        String data = jgson.getString("data");
                        // Logged-in responses carry their own "key" and encrypted "data" and are
                        // decrypted with CryptoUtil and the user's public key, or a null key when
                        // user is null.
                        str = CryptoUtil.decrypt(data, aseKey, user != null ? user.getPublicKey() : null);
                    } else {
                        String data = jgson.getString("data");
                        // Anonymous responses are decrypted with AesCrypt using the value from the
                        // native encode call.
                        str = com.crypto.util.AesCrypt.decrypt(NDKEncode.encode((Context) activity), data);
                    }
                    JSONObject object = new JSONObject(str);
                    long time = object.getLong("expirationtime");
                    String ownerId = object.getString("");
                    //存到数据库
                    UserSession.INSTANCE.initDatabase((Context) activity);
                    UserDataBase database = UserSession.INSTANCE.getDatabase();
                    if (database != null) {
                        VipDao vipDao = database.vipDao();
                        if (vipDao != null) {
                            vip = vipDao.findById(ownerId);
                        }
                    }
                    // Any existing row for the same owner is deleted before the insert, so the
                    // table keeps one row for that owner.
                    if (vip != null) {
                        UserSession.INSTANCE.initDatabase((Context) activity);
                        UserDataBase database1 = UserSession.INSTANCE.getDatabase();
                        if (database1 != null) {
                            VipDao vipDao = database1.vipDao();
                            if (vipDao != null) {
                                vipDao.delete(vip);
                            }
                        }
                    }
                    Vip newVip = new Vip(ownerId, time);
                    UserSession.INSTANCE.initDatabase((Context) activity);
                    UserDataBase database1 = UserSession.INSTANCE.getDatabase();
                    if (database1 != null) {
                        VipDao vipDao = database1.vipDao();
                        if (vipDao != null) {
                            vipDao.insert(newVip);
                        }
                    }
                    UserViewModel viewModel = ViewModelProviders.of(activity).get(UserViewModel.class);
                    // postValue is used because this runs on a background thread; the early return
                    // skips the shared postValue below, and the finally block still closes the
                    // database.
                    viewModel.getVipLiveData().postValue(newVip);
                    return;
                }
                UserViewModel viewModel = ViewModelProviders.of(activity).get(UserViewModel.class);
                UserSession.INSTANCE.initDatabase((Context) activity);
                UserDataBase database = UserSession.INSTANCE.getDatabase();
                Vip localVip = null;
                if (database != null) {
                    VipDao vipDao = database.vipDao();
                    if (vipDao != null) {
                        localVip = vipDao.findById(id);
                    }
                }
                // A non-success status removes the cached record for id, and vip stays null, so
                // null is posted to the view model.
                if (localVip != null) {
                    UserSession.INSTANCE.initDatabase((Context) activity);
                    UserDataBase database1 = UserSession.INSTANCE.getDatabase();
                    if (database1 != null) {
                        VipDao vipDao = database1.vipDao();
                        if (vipDao != null) {
                            vipDao.delete(localVip);
                        }
                    }
                }
                vipLiveData = viewModel.getVipLiveData();
            }
            // Only the error and non-success paths reach here, posting the cached record or null.
            vipLiveData.postValue(vip);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the database on every path, including after the early return and after
            // exceptions, which are only printed.
            UserSession.INSTANCE.closeDatabase();
        }
    }
}
