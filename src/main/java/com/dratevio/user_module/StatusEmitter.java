package com.dratevio.user_module;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.p;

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

final class StatusEmitter implements b.a.e_2<String> {
    final FragmentActivity activity;
    final String id;
    final boolean logged;
    final User user;

    StatusEmitter(boolean logged, String id, FragmentActivity activity, User user) {
        this.logged = logged;
        this.id = id;
        this.activity = activity;
        this.user = user;
    }

    @Override
    public final void a(b.a.d_2<String> emitter) {
        String str;
        HashMap<String, String> parma = new HashMap<>();
        try {

            if (logged) {

                parma.put("token", id);
                str = HttpClient.postData(com.b.a.a_2.a(NDKEncode.encode((Context) activity), ""), parma, "utf-8");//访问查询服务器接口
            } else {
                parma.put("userid", id);
                str = HttpClient.postData(com.b.a.a_2.a(NDKEncode.encode((Context) activity), ""), parma, "utf-8");//访问查询服务器接口
            }
            Vip vip = null;
            p<Vip> vipLiveData;
            if ("err".equals(str)) {
                //查询失败
                //从本地数据库查找缓存
                UserSession.instance.initDatabase((Context) activity);
                UserDataBase database = UserSession.instance.getDatabase();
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
                if (status == 0) {
                    if (logged) {
                        String aseKey = jgson.getString("key");
                        String data = jgson.getString("data");
                        str = CryptoUtil.decrypt(data, aseKey, user != null ? user.getPublicKey() : null);
                    } else {
                        String data = jgson.getString("data");
                        str = com.b.a.a_2.a(NDKEncode.encode((Context) activity), data);
                    }
                    JSONObject object = new JSONObject(str);
                    long time = object.getLong("expirationtime");
                    String ownerId = object.getString("");
                    //存到数据库
                    UserSession.instance.initDatabase((Context) activity);
                    UserDataBase database = UserSession.instance.getDatabase();
                    if (database != null) {
                        VipDao vipDao = database.vipDao();
                        if (vipDao != null) {
                            vip = vipDao.findById(ownerId);
                        }
                    }
                    if (vip != null) {
                        UserSession.instance.initDatabase((Context) activity);
                        UserDataBase database1 = UserSession.instance.getDatabase();
                        if (database1 != null) {
                            VipDao vipDao = database1.vipDao();
                            if (vipDao != null) {
                                vipDao.delete(vip);
                            }
                        }
                    }
                    Vip newVip = new Vip(ownerId, time);
                    UserSession.instance.initDatabase((Context) activity);
                    UserDataBase database1 = UserSession.instance.getDatabase();
                    if (database1 != null) {
                        VipDao vipDao = database1.vipDao();
                        if (vipDao != null) {
                            vipDao.insert(newVip);
                        }
                    }
                    UserViewModel viewModel = ViewModelProviders.of(activity).get(UserViewModel.class);
                    viewModel.getVipLiveData().a(newVip);
                    return;
                }
                UserViewModel viewModel = ViewModelProviders.of(activity).get(UserViewModel.class);
                UserSession.instance.initDatabase((Context) activity);
                UserDataBase database = UserSession.instance.getDatabase();
                Vip localVip = null;
                if (database != null) {
                    VipDao vipDao = database.vipDao();
                    if (vipDao != null) {
                        localVip = vipDao.findById(id);
                    }
                }
                if (localVip != null) {
                    UserSession.instance.initDatabase((Context) activity);
                    UserDataBase database1 = UserSession.instance.getDatabase();
                    if (database1 != null) {
                        VipDao vipDao = database1.vipDao();
                        if (vipDao != null) {
                            vipDao.delete(localVip);
                        }
                    }
                }
                vipLiveData = viewModel.getVipLiveData();
            }
            vipLiveData.a(vip);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            UserSession.instance.closeDatabase();
        }
    }
}
