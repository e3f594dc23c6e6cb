/*
 * Decides VIP status from the local database and refreshes the ad and update flags from the
 * server. isVip loads the first stored user as the current user, finds that user's Vip row by
 * token, or the stored uuid when there is no user, and compares its expiry with the current time.
 * checkAdSwitch posts the analytics channel on the io scheduler, sets ToggleFlags from the
 * response and the isVip result, then completes so CompletionObserver can invoke the callback.
 */
package com.dratevio.user_module;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.umeng.analytics.AnalyticsConfig;
import com.dratevio.user_module.dao.UserDao;
import com.dratevio.user_module.dao.VipDao;
import com.dratevio.user_module.db.UserDataBase;
import com.dratevio.user_module.model.User;
import com.dratevio.user_module.model.Vip;
import com.dratevio.user_module.pay.HttpClient;
import com.dratevio.user_module.pay.UserSession;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class VipChecker {

    /**
     * Opens the database but does not close it.
     */
    public final boolean isVip(Context context) {
        UserSession.INSTANCE.initDatabase(context);
        UserDataBase database = UserSession.INSTANCE.getDatabase();
        User[] data = null;
        if (database != null) {
            UserDao userDao = database.userDao();
            if (userDao != null) {
                data = userDao.getAll();
            }
        }
        User user = null;
        // A null result clears the current user; an empty array leaves the current user unchanged
        // while user stays null; otherwise the first row becomes the current user.
        if (data == null || data.length != 0) {
            if (data != null) {
                user = data[0];
            }
            UserManager.INSTANCE.setCurrentUser(user);
        }
        Vip vip = null;
        if (user == null) {
            String uuid = UuidStore.instance.getUuid(context);
            if (uuid != null) {
                UserDataBase database1 = UserSession.INSTANCE.getDatabase();
                if (database1 != null) {
                    VipDao vipDao = database1.vipDao();
                    if (vipDao != null) {
                        vip = vipDao.findById(uuid);
                    }
                }
            }
        } else {
            UserDataBase database1 = UserSession.INSTANCE.getDatabase();
            if (database1 != null) {
                VipDao vipDao = database1.vipDao();
                if (vipDao != null) {
                    vip = vipDao.findById(user.getToken());
                }
            }
        }
        // Expiry is in milliseconds, e.g. 1000 ms past now gives true. A null expiry throws while
        // unboxing, is caught, and gives false.
        if (vip != null) {
            try {
                Long expirationtime = vip.getExpirationtime();
                long et = expirationtime;
                long cur = System.currentTimeMillis();
                return et > cur;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public final void refreshAdSwitch(Context context, RefreshCallback callback) {
        checkAdSwitch(context, callback);
    }

    /**
     * The request and flag updates run on the io scheduler; the callback runs on the main thread
     * after completion.
     */
    public final void checkAdSwitch(Context context, RefreshCallback callback) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public final void subscribe(ObservableEmitter<String> emitter) {
                try {
                    HashMap<String, String> parma = new HashMap<String, String>();
                    String channel = AnalyticsConfig.getChannel(context);

                    parma.put("channel", channel);
                    String data = HttpClient.postData(com.crypto.util.AesCrypt.decrypt(NDKEncode.encode(context), ""), parma, "utf-8");
                    JSONObject jsonObject = null;
                    PackageInfo packageInfo = null;
                    // An "err" response sets needUpdate true without parsing JSON.
                    if (!data.equals("err")) {
                        try {
                            try {
                                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            jsonObject = new JSONObject(data);
                            int code = jsonObject.getInt("code");
                            // needUpdate becomes false only when code and adswitch are both 0 and
                            // the server versionCode equals the installed one, e.g. 12 and 12;
                            // installed 11 gives true.
                            if (code == 0) {
                                int adswitch = jsonObject.getInt("adswitch");
                                if (adswitch == 0) {
                                    int versionCode = jsonObject.getInt("versionCode");
                                    if (versionCode == packageInfo.versionCode) {
                                        ToggleFlags.setNeedUpdate(false);
                                    } else {
                                        ToggleFlags.setNeedUpdate(true);
                                    }
                                } else {
                                    ToggleFlags.setNeedUpdate(true);
                                }
                            } else {
                                ToggleFlags.setNeedUpdate(true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToggleFlags.setNeedUpdate(true);
                    }

                    // The forceUpdate flag is set to the local VIP result, read from the database
                    // on this background thread.
                    boolean vip = isVip(context);
                    ToggleFlags.setForceUpdate(vip);
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError((Throwable) e);
                }
                emitter.onComplete();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new CompletionObserver(callback));

    }

    /**
     * Called on the main thread once the check completes.
     */
    public interface RefreshCallback {
        void onFinished();
    }
}
