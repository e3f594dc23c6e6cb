/*
 * Shows a list of question-and-answer pairs fetched over the network. onCreate wires a
 * RecyclerView to a HelpAdapter built on helpItems, builds the request parameters with
 * NDKEncode.encode and AesCrypt.encrypt, and sends them through HttpClient.request on a background
 * thread. The response string returns through a main-thread Handler, which parses a JSON object
 * with code and data fields, appends each entry to helpItems and refreshes the adapter, or shows a
 * Snackbar when anything fails.
 */
package com.soldator.wechatclear;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crypto.util.AesCrypt;
import com.google.android.material.snackbar.Snackbar;
import com.soldator.wechatclear.model.LabelPair;
import com.soldator.wechatclear.permission.StatusBarUtil;
import com.soldator.wechatclear.permission.StatusBarUtil2;
import com.soldator.wechatclear.permission.ThemeUtils;
import com.soldator.wechatclear.scan.HelpAdapter;
import com.dratevio.user_module.NDKEncode;
import com.dratevio.user_module.pay.HttpClient;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends AppCompatActivity {

    /**
     * Passed to HelpAdapter when the adapter is built and only appended to afterwards; the handler
     * calls notifyDataSetChanged after each batch of additions.
     */
    List<LabelPair> helpItems = new ArrayList<>();
    /**
     * Set in onCreate before the request thread starts; stays null if encrypt throws
     * GeneralSecurityException, and null is then what gets sent.
     */
    String requestParams;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ThemeUtils.applyTheme(this, false, true);
        StatusBarUtil.setStatusBarColor(this, R.attr.backgroundColor, true);
        StatusBarUtil2.setToolbarColor(this, ThemeUtils.getThemeAttrColor(R.attr.toolbar, this));
        recreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this, false, true);
        StatusBarUtil2.initWindow(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        StatusBarUtil2.setToolbarColor(this, ThemeUtils.getThemeAttrColor(R.attr.toolbar, this));
        StatusBarUtil.setStatusBarColor(this, R.attr.backgroundColor, true);
        RecyclerView recyclerView = findViewById(R.id.RecyclerView);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout layout = findViewById(R.id.linear);
        HelpAdapter adapter = new HelpAdapter(this, helpItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Created on the main thread without an explicit Looper, so it binds to the main looper
        // and handleMessage may update views posted from the worker thread.
        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // The literal "err" takes the failure path; anything else is parsed as JSON, and a
                // non-zero code, malformed JSON or a missing field all end in the same Snackbar.
                if (msg.obj.equals("err")) {
                    Snackbar.make(layout, "", Snackbar.LENGTH_LONG)
                            .setTextColor(Color.WHITE).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        // Expected shape is {"code":0,"data":[{"question":...,"answer":...}]};
                        // each array element becomes one LabelPair(question, answer), in array
                        // order.
                        if (jsonObject.getInt("code") == 0) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                helpItems.add(new LabelPair(object.getString("question"), object.getString("answer")));
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            Snackbar.make(layout, "", Snackbar.LENGTH_LONG)
                                    .setTextColor(Color.WHITE).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Snackbar.make(layout, "", Snackbar.LENGTH_LONG)
                                .setTextColor(Color.WHITE).show();
                    }
                }
            }
        };
        try {
            requestParams = AesCrypt.encrypt(NDKEncode.encode(this), "");
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        // The request runs off the main thread because Android throws NetworkOnMainThreadException
        // for network I/O there; the response string travels back to the handler as msg.obj.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = HttpClient.request(requestParams);
                Message msg = new Message();
                msg.obj = content;
                handler.obtainMessage();
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
