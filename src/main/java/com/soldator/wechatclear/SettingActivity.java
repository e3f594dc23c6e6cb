/*
 * Settings screen where the user picks how many days of cache to keep, turns PIN protection on or
 * off, changes the PIN, toggles fingerprint unlock, checks for an app update and opens the about
 * page. All persistent state lives in the private "setting" SharedPreferences under these keys:
 * "day", "hasPass", "passWord" (hex MD5 of the PIN), "fingerprintEnable", "isfingerprintError" and
 * "fingerprintErrorTime". The PIN and fingerprint dialogs write those keys and then call
 * refreshPasswordState. That method redraws the password rows and then either starts the lockout
 * countdown or falls through to refreshFingerprintState. Worker threads for the update check and
 * the countdown never touch views; they post Messages to Handlers built on the main thread.
 */
package com.soldator.wechatclear;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.crypto.util.AesCrypt;
import com.google.android.material.snackbar.Snackbar;
import com.soldator.wechatclear.View.PinInputView;
import com.soldator.wechatclear.View.SubTitleTextView;
import com.soldator.wechatclear.permission.ApkDownloader;
import com.soldator.wechatclear.permission.DialogFactory;
import com.soldator.wechatclear.permission.StatusBarUtil;
import com.soldator.wechatclear.permission.StatusBarUtil2;
import com.soldator.wechatclear.permission.ThemeUtils;
import com.dratevio.user_module.DeviceInfo;
import com.dratevio.user_module.NDKEncode;
import com.dratevio.user_module.pay.HttpClient;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row is a SubTitleTextView wired once in onCreate. Every later change to the rows comes from
 * click listeners, dialog callbacks and Handler messages that read and write the shared
 * preferences.
 */
public class SettingActivity extends AppCompatActivity {

    /**
     * Holds the encrypted update-check payload. It is written on the main thread in the update
     * click handler and read by the worker thread started right after that.
     */
    String requestParam;

    Toolbar toolbar;
    SubTitleTextView dayText;
    SubTitleTextView passSwitch;
    SubTitleTextView passChange;
    SubTitleTextView fingerprintSwitch;
    SubTitleTextView updateItem;
    SubTitleTextView aboutItem;

    /**
     * Opened once in onCreate. The single editor is shared by every listener, and each write is
     * followed by commit(), so the reads that come straight after see the new value.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    /**
     * Receives countdown ticks from startErrorCountdown. Each tick has what == 0 and obj set to
     * the elapsed milliseconds since the fingerprint lockout, boxed as a Long.
     */
    Handler errorHandler;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ThemeUtils.applyTheme(this, false, true);
        StatusBarUtil2.setToolbarColor(this, ThemeUtils.getThemeAttrColor(R.attr.toolbar, this));
        StatusBarUtil.setStatusBarColor(this, R.attr.backgroundColor, true);
        recreate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme and the transparent status bar are set before super.onCreate and
        // setContentView, so the inflated views pick up the themed attributes.
        ThemeUtils.applyTheme(this, false, true);
        StatusBarUtil2.setTransparentStatusBar(this);


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SettingActivity.this.finish();
            }
        });
        StatusBarUtil2.setToolbarColor(this, ThemeUtils.getThemeAttrColor(R.attr.toolbar, this));
        StatusBarUtil.setStatusBarColor(this, R.attr.backgroundColor, true);

        dayText = (SubTitleTextView) findViewById(R.id.day);
        passSwitch = (SubTitleTextView) findViewById(R.id.passSwitch);
        passChange = (SubTitleTextView) findViewById(R.id.passChange);
        fingerprintSwitch = (SubTitleTextView) findViewById(R.id.fingerprintSwitch);
        updateItem = (SubTitleTextView) findViewById(R.id.update);
        aboutItem = (SubTitleTextView) findViewById(R.id.about);
        // Every setting shown on this screen is read from and written to this one private
        // preference file.
        prefs = getSharedPreferences("setting", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        dayText.setSwitchVisable(-1);
        dayText.setTitleText("");
        // "day" defaults to 7. A positive value is shown as the number in the normal subtitle
        // color. Zero shows a red warning that fast cleaning keeps no cache. Any other value
        // leaves the subtitle untouched.
        if (prefs.getInt("day", 7) > 0)//初始化选择日期提示
        {
            dayText.setSubTitleText("" + prefs.getInt("day", 7) + "");
            dayText.setSubTitleColor(ThemeUtils.getThemeAttrColor(R.attr.textSubTitle, this));

        } else {
            if (prefs.getInt("day", 7) == 0) {
                dayText.setSubTitleText("快速清理时不会保留任何缓存\n详情请查看帮助文档");
                dayText.setSubTitleColor(getResources().getColor(R.color.WariningRed));
            }
        }
        dayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker dialog is built fresh on each tap, so it always starts from the
                // currently stored day count.
                View numberPickerView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.number_pick_dialog_layout, null, false);
                final NumberPicker picker = (NumberPicker) numberPickerView.findViewById(R.id.pick);
                // Display entry 0 is the "keep nothing" label and entries 1 to 365 are the day
                // numbers, 366 strings in all.
                ArrayList<String> data = new ArrayList<String>();
                data.add("不保留");
                for (int i = 1; i < 366; i++) {
                    data.add(String.valueOf(i));
                }
                String[] strings = new String[data.size()];
                data.toArray(strings);
                picker.setDisplayedValues(strings);
                // With min 1 and max 366, picker value v shows display entry v-1. Value 1 is the
                // "keep nothing" label and value 8 shows "7".
                picker.setMinValue(1);
                picker.setMaxValue(strings.length);//必须在setDisplayedValues之后setMaxValue
                picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
                // Maps the stored days d to picker value d+1. The default 7 becomes 8, which
                // displays "7".
                picker.setValue(prefs.getInt("day", 7)+1);
                AlertDialog dialog = DialogFactory.createDefaultDialog(SettingActivity.this).
                        setView(numberPickerView).
                        setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Converts back to days. Value 1 stores 0 (keep nothing), and
                                // value 31 stores 30.
                                if(picker.getValue()==1){
                                    prefsEditor.putInt("day",0);
                                }else {
                                    prefsEditor.putInt("day", picker.getValue() - 1);
                                }
                                // commit() is synchronous, so the getInt calls below already see
                                // the new count when they redraw the subtitle.
                                prefsEditor.commit();
                                dayText.setTitleText("");
                                // Same display rule as in onCreate: a positive count is shown as a
                                // number, zero gets the red warning.
                                if (prefs.getInt("day", 7) > 0) {
                                    dayText.setSubTitleText("" + prefs.getInt("day", 7) + "");
                                    dayText.setSubTitleColor(ThemeUtils.getThemeAttrColor(R.attr.textSubTitle, SettingActivity.this));
                                } else {
                                    if (prefs.getInt("day", 7) == 0) {
                                        dayText.setSubTitleText("快速清理时不会保留任何缓存\n详情请查看帮助文档");
                                        dayText.setSubTitleColor(getResources().getColor(R.color.WariningRed));

                                    }
                                }
                            }
                        }).
                        setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.show();
                // The custom dialog background is applied to the window once the dialog is
                // showing.
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
            }
        });

        passSwitch.setTitleText("密码保护");
        passSwitch.setSubTitleText("设置密码保护");
        // Tapping the switch runs lockToggleListener. It sets a new PIN when none exists, or
        // verifies the current PIN and removes protection.
        passSwitch.setSwitchOnClickListener(lockToggleListener);

        passChange.setTitleText("修改密码");
        passChange.setSubTitleText("必须开启密码保护后才能修改密码");
        passChange.setSwitchVisable(-1);
        // Opens the change-PIN flow. refreshPasswordState enables this row only while "hasPass" is
        // true.
        passChange.setOnClickListener(passwordListener);

        fingerprintSwitch.setTitleText("指纹");
        fingerprintSwitch.setSubTitleText("正在检查传感器状态");
        fingerprintSwitch.setSwitchOnClickListener(fingerprintListener);
        // The fingerprint switch starts disabled. refreshPasswordState, or the countdown handler,
        // enables it once the password and sensor checks pass.
        fingerprintSwitch.setSwitchEnable(false);

        updateItem.setTitleText("");
        // Shows the installed version name. The update handler puts it back after the "checking"
        // text.
        updateItem.setSubTitleText(new DeviceInfo(this).getVersionName());
        updateItem.setSwitchVisable(-1);
        updateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Created on the main thread inside the click, so handleMessage runs on the UI
                // thread with the raw response string from the worker. It first restores the
                // version subtitle and re-enables the row, whatever the outcome.
                final Handler updateHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        updateItem.setSubTitleText(new DeviceInfo(SettingActivity.this).getVersionName());
                        updateItem.setEnabled(true);
                        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear);
                        // The string "err" marks a failed request. Anything else is parsed as
                        // JSON.
                        if (msg.obj.equals("err")) {
                            Snackbar.make(linearLayout, "", Snackbar.LENGTH_SHORT).setTextColor(Color.WHITE).show();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(msg.obj.toString());
                                // A code of 0 means the response carries a "version" object with
                                // versionCode, versionName, updateLog and downloadUrl.
                                if (jsonObject.getInt("code") == 0) {
                                    final JSONObject versionJson = new JSONObject(jsonObject.get("version").toString());
                                    PackageManager manager = SettingActivity.this.getPackageManager();
                                    PackageInfo info = manager.getPackageInfo(SettingActivity.this.getPackageName(), 0);
                                    // The update dialog is offered only when the server's
                                    // versionCode is strictly greater than the installed one. For
                                    // example, server 12 against installed 11 offers it, while 11
                                    // against 11 shows the "already the latest" snackbar.
                                    if (versionJson.getInt("versionCode") > info.versionCode)//如果最新版本号大于当前版本
                                    {
                                        AlertDialog updateDialog = DialogFactory.createDefaultDialog(SettingActivity.this)
                                                .setTitle("" + versionJson.getString("versionName")).setMessage(versionJson.getString("updateLog"))
                                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            // Only the downloadUrl from the response is handed
                                                            // to ApkDownloader together with this activity.
                                                            new ApkDownloader(SettingActivity.this, versionJson.getString("downloadUrl"));
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }).create();
                                        updateDialog.show();
                                        updateDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);

                                    } else {
                                        Snackbar.make(linearLayout, "你的版本是全宇宙最新的哦", Snackbar.LENGTH_SHORT).setTextColor(Color.WHITE).show();

                                    }

                                } else {
                                    Snackbar.make(linearLayout, "", Snackbar.LENGTH_SHORT).setTextColor(Color.WHITE).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                    }
                };
                // The row is disabled while the request runs, so repeated taps cannot start
                // parallel checks before the handler answers.
                updateItem.setSubTitleText("正在检查更新");
                updateItem.setEnabled(false);
                try {
                    // The payload is the NDKEncode output for this context, encrypted with
                    // AesCrypt. If encryption throws, the field keeps whatever it held before,
                    // which is null on the first tap.
                    requestParam = AesCrypt.encrypt(NDKEncode.encode(SettingActivity.this), "");

                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
                // The network call runs off the main thread, and its result goes back to
                // updateHandler as Message.obj.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String responseData = HttpClient.request(requestParam);
                        System.out.println(responseData);
                        Message message = new Message();
                        message.obj = responseData;
                        updateHandler.obtainMessage();
                        updateHandler.sendMessage(message);
                    }
                }).start();


            }
        });

        aboutItem.setTitleText("");
        aboutItem.setSubTitleText("查看应用详细信息");
        aboutItem.setSwitchVisable(-1);
        aboutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });


        // Turns elapsed milliseconds into whole seconds remaining out of 35. For example, 12,400
        // ms gives 12 and shows 23 seconds. A tick leaves 1 or fewer seconds once elapsed reaches
        // 34,000 ms. At that point it clears the lockout flag, re-enables the switch and redraws
        // the fingerprint row through refreshFingerprintState.
        errorHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    long count = ((long) msg.obj) / 1000;
                    count = 35 - count;
                    if (count <= 1) {
                        fingerprintSwitch.setSwitchEnable(true);
                        prefsEditor.putBoolean("isfingerprintError", false);
                        prefsEditor.commit();
                        refreshFingerprintState();

                    } else {
                        fingerprintSwitch.setSwitchEnable(false);
                        fingerprintSwitch.setSubTitleText("验证失败5次，请" + count + "秒后重试");
                    }
                }
            }
        };
        // Draws the initial password and fingerprint state once the rows are wired. If a lockout
        // from an earlier visit is still flagged, this resumes its countdown.
        refreshPasswordState();

    }

    /**
     * Nothing is refreshed on pause or resume. The rows reflect the preferences as of onCreate and
     * any later dialog actions on this screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Step 0 waits for the first entry of a new PIN and step 1 waits for the confirmation. Both
     * PIN dialogs share this field, so every path that closes a dialog or fails the confirmation
     * resets it to 0.
     */
    int passwordStep = 0;
    //第一次输入密码的时候，把输入的密码先放到这个对象里面，然后当用户再次输入密码进行确认。
    String pendingPassword = null;
    /**
     * Change-PIN flow. The current PIN must first match the stored hash. After that, the same
     * PinInputView gets a new listener that runs the enter-twice flow for the new PIN.
     */
    private View.OnClickListener passwordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final View passwordView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.set_password_dialog_layout, null);
            PinInputView inputView = (PinInputView) passwordView.findViewById(R.id.pinInput);
            final TextView stateTextView = (TextView) passwordView.findViewById(R.id.stateTextView);
            final AlertDialog dialog = DialogFactory.createDialog(SettingActivity.this, R.style.ActionSheetDialogStyle).
                    setView(passwordView).create();
            Window window = dialog.getWindow();
            //获得dialog的window窗口
            window.setGravity(Gravity.BOTTOM);
            // Pins the dialog to the bottom of the screen with a 20-pixel vertical offset, the
            // same placement as the other two PIN and fingerprint dialogs.
            window.getAttributes().y = 20;
            window.setAttributes(window.getAttributes());

            // Not cancelable, so the only way out is the PIN view's cancel button, which also
            // resets passwordStep and redraws the rows.
            dialog.setCancelable(false);
            dialog.show();

            inputView.setOnCancelClickListener(new PinInputView.CancelClickListener() {
                @Override
                public void onCancelClick() {
                    passwordStep = 0;//初始化预留密码标志
                    dialog.dismiss();
                    refreshPasswordState();
                }
            });
            inputView.setNumColor(getResources().getColor(R.color.write));
            inputView.setCancelButtonColor(getResources().getColor(R.color.write));
            inputView.setPointColor(getResources().getColor(R.color.write));
            stateTextView.setText("验证密码");

            inputView.setOnPinCompleteListener(new PinInputView.OnPinCompleteListener() {
                @Override
                public void onPinComplete(String inputPass) {


                    String storePass = prefs.getString("passWord", "");
                    // The entry is hashed with hashPassword and compared with the stored hex
                    // string. A wrong PIN keeps this verify listener in place so the user can
                    // retry.
                    if (hashPassword(inputPass).equals(storePass)) {//旧密码输入正确
                        // "hasPass" is set true at the moment of verification, before the new PIN
                        // has been entered.
                        prefsEditor.putBoolean("hasPass", true);
                        prefsEditor.commit();
                        inputView.clearInput();//清除输入项

                        stateTextView.setText("设置新密码");

                        // Replacing the listener makes the next completed entries go to the
                        // new-PIN flow instead of verification.
                        inputView.setOnPinCompleteListener(new PinInputView.OnPinCompleteListener() {
                            @Override
                            public void onPinComplete(String password) {
                                if (passwordStep == 0) {
                                    pendingPassword = password;//先把输入的数据保存到这个对象里面
                                    passwordStep = passwordStep + 1;
                                    inputView.clearInput(); //清除输入项
                                    stateTextView.setText("再次输入密码");
                                } else {
                                    if (passwordStep == 1) //用户输入确认密码
                                    {
                                        // The confirmation must equal the first entry. On a match,
                                        // only the hash of the new PIN is stored. On a mismatch,
                                        // the step goes back to 0, so the user has to enter the
                                        // new PIN twice again.
                                        if (pendingPassword.equals(password)) {
                                            dialog.dismiss();
                                            passwordStep = 0;//初始化预留密码标志
                                            prefsEditor.putBoolean("hasPass", true);
                                            prefsEditor.putString("passWord", hashPassword(password));
                                            prefsEditor.commit();

                                            refreshPasswordState();
                                        } else {
                                            inputView.showError();
                                            stateTextView.setText("与上次输入不匹配,请重新输入");
                                            passwordStep = 0;//初始化预留密码标志
                                            inputView.clearInput();

                                        }
                                    }
                                }
                            }
                        });

                    } else {//旧密码错误
                        inputView.showError();
                        stateTextView.setText("验证失败，请重试");
                    }

                }
            });


        }
    };
    /**
     * The flow is chosen from "hasPass" at the time of the tap. Without a PIN it sets one; with a
     * PIN it verifies it and then turns protection off.
     */
    private View.OnClickListener lockToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            View passwordView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.set_password_dialog_layout, null, false);
            PinInputView inputView = (PinInputView) passwordView.findViewById(R.id.pinInput);
            final TextView stateTextView = (TextView) passwordView.findViewById(R.id.stateTextView);
            final AlertDialog dialog = DialogFactory.createDialog(SettingActivity.this, R.style.ActionSheetDialogStyle).
                    setView(passwordView).create();
            Window window = dialog.getWindow();
            //获得dialog的window窗口
            window.setGravity(Gravity.BOTTOM);
            window.getAttributes().y = 20;
            window.setAttributes(window.getAttributes());

            dialog.setCancelable(false);
            dialog.show();

            inputView.setOnCancelClickListener(new PinInputView.CancelClickListener() {
                @Override
                public void onCancelClick() {
                    passwordStep = 0;//初始化预留密码标志
                    dialog.dismiss();
                    refreshPasswordState();
                }
            });
            inputView.setNumColor(getResources().getColor(R.color.write));
            inputView.setCancelButtonColor(getResources().getColor(R.color.write));
            inputView.setPointColor(getResources().getColor(R.color.write));
            PinInputView.OnPinCompleteListener onPinCompleteListener;
            // No PIN yet: same enter-twice flow as in the change-PIN dialog, storing the hash and
            // setting "hasPass" once both entries match.
            if (prefs.getBoolean("hasPass", false) == false)//还未加密码
            {
                stateTextView.setText("设置新密码");
                onPinCompleteListener = new PinInputView.OnPinCompleteListener() {
                    @Override
                    public void onPinComplete(String password) {
                        if (passwordStep == 0) {
                            pendingPassword = password;//先把输入的数据保存到这个对象里面
                            passwordStep = passwordStep + 1;
                            inputView.clearInput(); //清除输入项
                            stateTextView.setText("再次输入密码");
                        } else {
                            if (passwordStep == 1) //用户输入确认密码
                            {
                                if (pendingPassword.equals(password)) {
                                    dialog.dismiss();
                                    passwordStep = 0;//初始化预留密码标志
                                    prefsEditor.putBoolean("hasPass", true);
                                    prefsEditor.putString("passWord", hashPassword(password));
                                    prefsEditor.commit();

                                    refreshPasswordState();
                                } else {
                                    inputView.showError();
                                    stateTextView.setText("与上次输入不匹配,请重新输入");
                                    passwordStep = 0;//初始化预留密码标志
                                    inputView.clearInput();

                                }
                            }
                        }
                    }
                };
            } else//取消密码
            {

                stateTextView.setText("验证密码");
                // Removing protection also clears "fingerprintEnable", because
                // refreshFingerprintState only allows fingerprint use while a PIN exists.
                onPinCompleteListener = new PinInputView.OnPinCompleteListener() {
                    @Override
                    public void onPinComplete(String inputPass) {

                        String storePass = prefs.getString("passWord", "");
                        if (hashPassword(inputPass).equals(storePass))//如果密码相同
                        {
                            prefsEditor.putBoolean("hasPass", false);
                            prefsEditor.putBoolean("fingerprintEnable", false);
                            prefsEditor.commit();
                            dialog.dismiss();

                        } else {
                            inputView.showError();
                            stateTextView.setText("验证失败，请重试");
                        }
                        // Runs after both success and failure. Because the switch is redrawn from
                        // the preferences, a failed attempt leaves it checked.
                        refreshPasswordState();//刷新密码保护和指纹的状态

                    }
                };


            }
            inputView.setOnPinCompleteListener(onPinCompleteListener);
        }
    };
    /**
     * Does nothing unless the lockout flag is set. The thread's loop reads the stored lockout
     * start time, computes the elapsed milliseconds, sleeps one second and posts that elapsed
     * value. It stops after posting a value of 35,000 or more. Since the elapsed time comes from
     * the stored start, reopening the screen 20 seconds after a lockout makes the first tick show
     * 15 seconds.
     */
    private void startErrorCountdown(final Handler handler){
        if (prefs.getBoolean("isfingerprintError", false) == true) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    long interval=0;
                    while (interval<35*1000)//倒计时35秒

                    {
                        long startTime = prefs.getLong("fingerprintErrorTime", 0);
                        long endTime = System.currentTimeMillis();
                        interval=endTime-startTime;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message message = new Message();
                    message.what = 0;
                    message.obj = interval;
                    handler.obtainMessage();
                    handler.sendMessage(message);
                }
                }
            }).start();
        }
    }
    /**
     * The password switch and the change-PIN row follow "hasPass". The fingerprint row is then
     * handed either to the running lockout countdown or straight to refreshFingerprintState.
     */
    private void refreshPasswordState() {
        if (prefs.getBoolean("hasPass", false) == true) {
            passSwitch.setaSwitchChecked(true);
            passChange.setEnabled(true);
        } else {
            passSwitch.setaSwitchChecked(false);
            passChange.setEnabled(false);
        }
        // While the lockout flag is set, the countdown owns the fingerprint row. errorHandler
        // calls refreshFingerprintState itself once time is up.
        if (prefs.getBoolean("isfingerprintError", false) == true) {//如果因指纹模块异常导致的错误
            startErrorCountdown(errorHandler);
            return;
        }
        refreshFingerprintState();


    }
    /**
     * With a PIN on API 23 or higher, the switch is enabled only if sensor hardware exists and
     * fingerprints are enrolled. A SecurityException leaves the switch enabled and shows a hint
     * that the user can still try. Without a PIN, or below API 23, the switch is disabled with a
     * reason. In every case the checked state then mirrors "fingerprintEnable".
     */
    private void refreshFingerprintState(){
        if (prefs.getBoolean("hasPass", false) == true) {
            fingerprintSwitch.setSubTitleText("设置指纹锁");
            fingerprintSwitch.setSwitchEnable(true);

            // FingerprintManager exists only from API 23 (Android 6.0), so older devices get the
            // version message instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
                    if (fingerprintManager.isHardwareDetected() == true) {//如果手机有安全指纹模块
                        if (fingerprintManager.hasEnrolledFingerprints() == true) {//如果已经录入指纹
                            fingerprintSwitch.setSwitchEnable(true);
                        } else {
                            fingerprintSwitch.setSubTitleText("系统未录入指纹，请在系统设置中录入");
                            fingerprintSwitch.setSwitchEnable(false);
                        }

                    } else {
                        fingerprintSwitch.setSubTitleText("传感器不支持");
                        fingerprintSwitch.setSwitchEnable(false);
                    }
                } catch (SecurityException exception)
                {
                    fingerprintSwitch.setSubTitleText("传感器异常或未系统录入指纹，可以尝试开启");
                }
            } else {
                fingerprintSwitch.setSwitchEnable(false);
                fingerprintSwitch.setSubTitleText("Android版本高于6.0才能使用指纹识别");

            }
        } else {
            fingerprintSwitch.setSwitchEnable(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                fingerprintSwitch.setSubTitleText("必须开启密码保护后才能使用指纹");
            }else{
                fingerprintSwitch.setSubTitleText("Android版本高于6.0才能使用指纹");
            }
        }

        // Runs on every path, so the checked state always comes from the stored flag and not from
        // the switch's last tap.
        if (prefs.getBoolean("fingerprintEnable", false) == true) {
            fingerprintSwitch.setaSwitchChecked(true);
        } else {
            fingerprintSwitch.setaSwitchChecked(false);
        }
    }
    /**
     * Opens a bottom dialog and starts a fingerprint scan. A successful scan toggles
     * "fingerprintEnable". Every callback sets the switch from the stored flag, so a failed or
     * cancelled scan leaves the setting as it was.
     */
    private View.OnClickListener fingerprintListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In each state set a negative attribute means "not in this state", and exactly one
            // attribute is positive. This set selects the help image; the two below select success
            // and error.
            final int[] STATE_FINGERPRIT_HELP = new int[]{
                    -R.attr.state_on,
                    -R.attr.state_off,
                    -R.attr.state_error,
                    -R.attr.state_success,
                    R.attr.state_help
            };
            final int[] STATE_FINGERPRIT_SUCCESS = new int[]{
                    -R.attr.state_on,
                    -R.attr.state_off,
                    -R.attr.state_error,
                    R.attr.state_success,
                    -R.attr.state_help
            };
            final int[] STATE_FINGERPRIT_ERROR = new int[]{
                    -R.attr.state_on,
                    -R.attr.state_off,
                    R.attr.state_error,
                    -R.attr.state_success,
                    -R.attr.state_help
            };

            View fingerprintView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.fingerprint_dialog_layout, null, false);
            // The oversized minimum width makes the dialog content stretch to the full width the
            // window allows.
            fingerprintView.setMinimumWidth(10000);//控制dialog的大小
            final TextView tipText = (TextView) fingerprintView.findViewById(R.id.textView);
            final ImageView fingerprintIcon = (ImageView) fingerprintView.findViewById(R.id.fingerprint);
            final AlertDialog dialog = DialogFactory.createDialog(SettingActivity.this, R.style.ActionSheetDialogStyle)
                    .setNegativeButton("取消", null).setView(fingerprintView).create();
            Window window = dialog.getWindow();
            //获得dialog的window窗口

            window.setGravity(Gravity.BOTTOM);
            window.getAttributes().y = 20;
            window.setAttributes(window.getAttributes());
            dialog.setCancelable(false);
            dialog.show();
            // The cancel button triggers this signal, so closing the dialog also stops the ongoing
            // sensor scan.
            final CancellationSignal cancellationSignal = new CancellationSignal();
            // The button exists only after show(), and overriding its listener here lets it cancel
            // the scan as well as dismiss.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    cancellationSignal.cancel();
                }
            });
            // The idle icon state, which the delayed reset below puts back after the help and
            // error images.
            final int[] normalState = new int[]{//对话框里面的指纹图标的默认状态
                    R.attr.state_on,
                    -R.attr.state_off,
                    -R.attr.state_error,
                    -R.attr.state_success,
                    -R.attr.state_help
            };
            // Returns the icon to its normal state after a delay: 560 ms after a help hint, 1000
            // ms after a failed match.
            final Handler iconResetHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    fingerprintIcon.setImageState(normalState, true);

                }
            };
            // Dismisses the dialog 500 ms after success, so the success image and text stay
            // visible briefly.
            final Handler dismissHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    dialog.dismiss();
                }
            };
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.write));

            try {
                //Android 6.0及以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
                    // No crypto object and flags 0; only the user's presence is checked, and the
                    // callbacks update the dialog and the switch directly.
                    fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            super.onAuthenticationError(errorCode, errString);
                            System.out.println(errorCode);
                            // On a temporary lockout, the start time and the flag are stored, the
                            // dialog closes and the countdown starts. The switch is then reset
                            // from the stored flag.
                            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                                prefsEditor.putLong("fingerprintErrorTime", System.currentTimeMillis());
                                prefsEditor.putBoolean("isfingerprintError", true);//是否已满次数
                                prefsEditor.commit();
                                dialog.dismiss();
                                startErrorCountdown(errorHandler);
                                if(prefs.getBoolean("fingerprintEnable",false))
                                {

                                    fingerprintSwitch.setaSwitchChecked(true);
                                }else{
                                    fingerprintSwitch.setaSwitchChecked(false);
                                }
                            } else {
                                // On a permanent lockout, the dialog stays open with a message
                                // telling the user to unlock the device with the screen-lock
                                // password first.
                                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {

                                    tipText.setText("多次指纹验证失败,传感器已停用\n请锁屏后使用密码解锁后尝试");
                                    if(prefs.getBoolean("fingerprintEnable",false))
                                    {

                                        fingerprintSwitch.setaSwitchChecked(true);
                                    }else{
                                        fingerprintSwitch.setaSwitchChecked(false);
                                    }
                                }else {

                                    // A cancelled scan, such as one stopped by the cancel button,
                                    // only resets the switch from the stored flag.
                                    if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                                        if(prefs.getBoolean("fingerprintEnable",false))
                                        {
                                            fingerprintSwitch.setaSwitchChecked(true);
                                        }else{
                                            fingerprintSwitch.setaSwitchChecked(false);
                                        }
                                    }
                                }
                            }


                        }

                        @Override
                        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                            super.onAuthenticationHelp(helpCode, helpString);
                            fingerprintIcon.setImageState(STATE_FINGERPRIT_HELP, true);
                            Message message = new Message();
                            iconResetHandler.sendMessageDelayed(message, 560);
                            tipText.setText(helpString);
                        }

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            fingerprintIcon.setImageState(STATE_FINGERPRIT_SUCCESS, true);
                            tipText.setText("验证成功");
                            // Success flips the stored flag and the switch together, turning
                            // fingerprint unlock on if it was off and off if it was on.
                            if (prefs.getBoolean("fingerprintEnable", false) == true) {
                                fingerprintSwitch.setaSwitchChecked(false);
                                prefsEditor.putBoolean("fingerprintEnable", false);
                            } else {
                                fingerprintSwitch.setaSwitchChecked(true);
                                prefsEditor.putBoolean("fingerprintEnable", true);
                            }
                            prefsEditor.commit();
                            Message message = new Message();
                            dismissHandler.sendMessageDelayed(message, 500);


                        }

                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            fingerprintIcon.setImageState(STATE_FINGERPRIT_ERROR, true);
                            Message message = new Message();
                            iconResetHandler.sendMessageDelayed(message, 1000);
                            tipText.setText("指纹不匹配，请重试");
                            // A failed match keeps the dialog open for another try and redraws the
                            // switch from the stored flag.
                            if (prefs.getBoolean("fingerprintEnable", false) != false) {
                                fingerprintSwitch.setaSwitchChecked(true);

                            } else {
                                fingerprintSwitch.setaSwitchChecked(false);

                            }


                        }
                    }, null);
                }


            } catch (Throwable t) //catch FingerprintManager class not found on pre-M devices
            {
                // Reached on any Throwable raised while setting up the scan. The dialog stays open
                // and the error is only logged.
                Log.e("FingerprintManager", "have not class FingerprintManager");
            }


        }
    };

    /**
     * Returns the MD5 of the password's default-charset bytes as 32 lowercase hex characters. Each
     * byte is masked with 0xff, so -1 becomes "ff" and not "ffffffff", and a one-digit value is
     * zero-padded, so 10 gives "a" and then "0a". If MD5 is unavailable, the buffer stays empty
     * and the empty string is returned.
     */
    public String hashPassword(String password) {
        StringBuffer stringBuffer = new StringBuffer();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("md5");
            byte[] hash = messageDigest.digest(password.getBytes());//进行hash

            for (byte aHash : hash) {
                String hex = Integer.toHexString(0xff & aHash);
                if (hex.length() == 1) {
                    stringBuffer.append('0');
                }
                stringBuffer.append(hex);

            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }
}
