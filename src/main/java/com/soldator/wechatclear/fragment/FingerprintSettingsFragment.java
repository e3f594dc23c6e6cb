/*
 * Settings screen that lets the user turn a numeric PIN on or off, change it, and turn fingerprint
 * unlock on or off, all stored in the "setting" SharedPreferences under hasPass, passWord,
 * fingerprintEnable, isfingerprintError and fingerprintErrorTime. Each row's click listener opens
 * a bottom-anchored, non-cancelable dialog; the PIN dialogs share the pendingPassword and
 * inputStage fields across their two-entry flow, and the fingerprint dialog runs
 * FingerprintManager.authenticate and flips fingerprintEnable on success. After every change,
 * refreshSwitchStates rebuilds the row states from prefs. A sensor lockout starts a worker thread
 * that posts elapsed time to countdownHandler, which shows the remaining seconds and later clears
 * the lockout flag. The listeners rely on onCreateView having bound the rows and onActivityCreated
 * having set prefs, the editor and the handler, in that order.
 */
package com.soldator.wechatclear.fragment;

import android.content.Context;
import android.content.SharedPreferences;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soldator.wechatclear.R;
import com.soldator.wechatclear.View.PinInputView;
import com.soldator.wechatclear.View.SubTitleTextView;
import com.soldator.wechatclear.permission.DialogFactory;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Activities that use this fragment must implement the
 * {@link FingerprintSettingsFragment.OnFragmentInteractionListener} interface.
 */
public class FingerprintSettingsFragment extends Fragment {
    /**
     * Argument keys that onCreate reads into firstParam and secondParam.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;

    /**
     * Set in onAttach from the host context and cleared in onDetach.
     */
    private OnFragmentInteractionListener listener;

    public FingerprintSettingsFragment() {

    }
    /**
     * The three rows, bound in onCreateView and configured in onActivityCreated; every dialog
     * callback writes its outcome back to these views.
     */
    SubTitleTextView passSwitchView;
    SubTitleTextView passChangeView;
    SubTitleTextView fingerprintSwitchView;
    /**
     * One editor is shared by all callbacks; each write path ends in commit(), which writes
     * synchronously, so a following refreshSwitchStates reads the new values.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Created on the main thread, so the countdown thread can hand it elapsed times and the view
     * updates still run on the UI thread.
     */
    Handler countdownHandler;
    /**
     * First entry of a new PIN, kept until the confirming entry arrives.
     */
    String pendingPassword=null;
    /**
     * 0 means waiting for the first entry and 1 means waiting for the confirmation. Both PIN
     * dialogs share this field, so every exit path (cancel, success, mismatch) sets it back to 0;
     * otherwise the next dialog would start at the confirmation step and compare against a stale
     * pendingPassword.
     */
    int inputStage=0;
    /**
     * Handles the protection switch: with no stored PIN it runs the set-and-confirm flow, and with
     * a stored PIN it asks for that PIN and then turns protection and fingerprint unlock off.
     */
    private View.OnClickListener passSwitchClickListener=new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            LayoutInflater inflater=LayoutInflater.from(getContext());
            View view=inflater.inflate(R.layout.set_password_dialog_layout,null,false);
           final PinInputView pinInput=(PinInputView) view.findViewById(R.id.pinInput);
           final TextView stateTextView=(TextView)view.findViewById(R.id.stateTextView);
            // gravity BOTTOM with layoutParams.y = 20 places the sheet 20 px above the bottom
            // edge; setCancelable(false) means only the pad's cancel button or a finished flow
            // closes it, so the reset in the cancel path always runs.
            final androidx.appcompat.app.AlertDialog dialog= DialogFactory.createDialog(getContext(),R.style.ActionSheetDialogStyle).setView(view).create();
            Window window=dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams=window.getAttributes();
            layoutParams.y=20;
            window.setAttributes(layoutParams);
            dialog.setCancelable(false);
            dialog.show();
            pinInput.setOnCancelClickListener(new PinInputView.CancelClickListener() {
                @Override
                public void onCancelClick() {
                    inputStage=0;//重置
                    dialog.dismiss();
                    // Re-reads hasPass so that after a cancel the switch shows the stored state
                    // and not whatever the click left behind.
                    refreshSwitchStates();
                }
            });
            pinInput.setNumColor(getResources().getColor(R.color.write));
            pinInput.setCancelButtonColor(getResources().getColor(R.color.write));
            pinInput.setPointColor(getResources().getColor(R.color.write));
            PinInputView.OnPinCompleteListener inputListener;
            // Picks the flow from the stored flag: set a new PIN when none exists, otherwise
            // verify before turning protection off.
            if(!prefs.getBoolean("hasPass", false)) {
                stateTextView.setText("设置新密码");
                 inputListener=new PinInputView.OnPinCompleteListener() {
                    @Override
                    public void onPinComplete(String password) {
                        // Example: entering 1234 stores it and moves to stage 1; entering 1234
                        // again saves it, while entering 1235 shows the error and sends the user
                        // back to stage 0, so both entries must be typed again.
                        if (inputStage == 0) {//首次输入
                            pendingPassword = password;
                            inputStage++;
                            pinInput.clearInput();
                            stateTextView.setText("再次输入密码");
                        } else if (inputStage == 1) {//验证输入
                            if (pendingPassword.equals(password)) {//输入一致才保存
                                dialog.dismiss();
                                inputStage = 0;//记得重置
                                prefsEditor.putBoolean("hasPass", true);
                                // Only the hex digest from hashPassword is stored; verification
                                // later hashes the entry and compares the strings.
                                prefsEditor.putString("passWord", hashPassword(password));
                                prefsEditor.commit();
                                // Runs after commit so the switch and the fingerprint row pick up
                                // the new hasPass.
                                refreshSwitchStates();
                            } else {
                                pinInput.showError();//显示红色圆点
                                stateTextView.setText("与上次输入不匹配,请重新输入");
                                inputStage = 0;//从头开始
                                pinInput.clearInput();//重置路径
                            }
                        }
                    }
                };
            }else{
                stateTextView.setText("验证密码");
                // Verify flow: a correct PIN turns protection off; a wrong one leaves the dialog
                // open for another try.
                inputListener=new PinInputView.OnPinCompleteListener() {
                    @Override
                    public void onPinComplete(String password) {
                        String passByte=prefs.getString("passWord","");
                        // The stored value is a digest, so the entry is hashed the same way before
                        // the string comparison.
                        if(hashPassword(password).equals(passByte)){
                            prefsEditor.putBoolean("hasPass",false);
                            // fingerprintEnable is cleared together with hasPass, because
                            // updateFingerprintState only lets the fingerprint switch work while a
                            // PIN exists.
                            prefsEditor.putBoolean("fingerprintEnable",false);
                            prefsEditor.commit();
                            dialog.dismiss();
                        }else{
                            pinInput.showError();
                            stateTextView.setText("验证失败，请重试");
                        }
                        // Runs on both outcomes; after a failure it puts the switch back to the
                        // still-set hasPass state while the dialog stays open.
                        refreshSwitchStates();
                    }
                };
            }
            pinInput.setOnPinCompleteListener(inputListener);
        }
    };
    /**
     * Syncs the rows with prefs: the PIN switch and the change row's enabled state follow hasPass,
     * and the fingerprint row is rebuilt by updateFingerprintState unless a lockout is recorded,
     * in which case the countdown takes over its subtitle and enabled state.
     */
    private  void refreshSwitchStates(){
                if(prefs.getBoolean("hasPass", false)) {//判断是否已经设置了密码
                    passSwitchView.setaSwitchChecked(true);
                    passChangeView.setEnabled(true);
                }else {
                    passSwitchView.setaSwitchChecked(false);
                    passChangeView.setEnabled(false);
                }
        if(!prefs.getBoolean("isfingerprintError",false))
        updateFingerprintState();//指纹状态
        else startCountdown(countdownHandler);
    }

    /**
     * Worker loop: each pass re-reads fingerprintErrorTime, computes the elapsed ms, sleeps one
     * second and then posts that value with what = 0. The value is measured before the sleep, so
     * each post is about a second old. The loop stops after posting a value of at least 35000 ms.
     */
    private void startCountdown(Handler handler) {
        if(prefs.getBoolean("isfingerprintError",false)){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long timeSecond=0;
                    while (timeSecond<35000){
                        // Read on every pass, so a lockout recorded while the loop runs restarts
                        // the 35 s window from the new time.
                        long startTime=prefs.getLong("fingerprintErrorTime",0);
                        timeSecond=System.currentTimeMillis()-startTime;
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // timeSecond is boxed to a Long in obj; countdownHandler casts it back to
                        // Long.
                        Message message=new Message();
                        message.what=0;
                        message.obj= timeSecond;
                        handler.obtainMessage();
                        handler.sendMessage(message);
                    }
                }
            }).start();
        }
    }

    /**
     * Derives the fingerprint row from prefs and the device. Without a PIN the switch is always
     * disabled. With a PIN it is enabled only on API 23+ with sensor hardware and at least one
     * enrolled fingerprint. The checked state always follows fingerprintEnable.
     */
    private  void updateFingerprintState() {
        if (prefs.getBoolean("hasPass", false)) {
            fingerprintSwitchView.setSubTitleText("设置指纹锁");//先检测填写密码才能读取指纹
            fingerprintSwitchView.setSwitchEnable(true);
            // FingerprintManager and FINGERPRINT_SERVICE exist only from API 23 (M), so older
            // versions take the else branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    FingerprintManager fingerprintManager = (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE);
                    if (!fingerprintManager.isHardwareDetected()) {
                        //无指纹传感器
                        fingerprintSwitchView.setSubTitleText("传感器不支持");
                        fingerprintSwitchView.setSwitchEnable(false);
                    } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                        fingerprintSwitchView.setSubTitleText("系统未录入指纹，请在系统设置中录入");
                        fingerprintSwitchView.setSwitchEnable(false);
                    } else {//全部满足才能使用
                        fingerprintSwitchView.setSwitchEnable(true);
                    }
                } catch (SecurityException ex) {
                    // When the query throws SecurityException only the subtitle changes; the
                    // switch keeps the enabled state set at the top of this branch.
                    fingerprintSwitchView.setSubTitleText("传感器异常或未系统录入指纹，可以尝试开启");
                }
            } else {//6.0以下
                fingerprintSwitchView.setSwitchEnable(false);
                fingerprintSwitchView.setSubTitleText("Android版本高于6.0才能使用指纹识别");
            }
        } else {
            fingerprintSwitchView.setSwitchEnable(false);//无密码状态下不可开启指纹识别
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0以上
                fingerprintSwitchView.setSubTitleText("必须开启密码保护后才能使用指纹");
            } else {
                fingerprintSwitchView.setSubTitleText("Android版本高于6.0才能使用指纹");
            }
        }
        // Checked state comes from the stored preference even when the switch is disabled above.
        if (prefs.getBoolean("fingerprintEnable", false))
            fingerprintSwitchView.setaSwitchChecked(true);
        else
            fingerprintSwitchView.setaSwitchChecked(false);
    }

    /**
     * Fingerprint switch handler: one successful scan toggles fingerprintEnable, so the same
     * dialog both turns the feature on and turns it off.
     */
    private View.OnClickListener fingerprintSwitchClickListener=new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // State sets for ImageView.setImageState: a positive attr means the state is present
            // and a negative one means it is absent, so each array turns on exactly one of the
            // five custom states (help, success, error).
            final int[] stateHelp={-R.attr.state_on, -R.attr.state_off, -R.attr.state_error, -R.attr.state_success, R.attr.state_help};
            final int[] stateSuccess={-R.attr.state_on, -R.attr.state_off, -R.attr.state_error, R.attr.state_success, -R.attr.state_help};
            final int[] stateFail={-R.attr.state_on, -R.attr.state_off, R.attr.state_error, -R.attr.state_success, -R.attr.state_help};

            LayoutInflater inflater=LayoutInflater.from(getContext());
            View view=inflater.inflate(R.layout.fingerprint_dialog_layout,null,false);
            // Asks for a minimum width larger than any screen, so the content takes the full width
            // the dialog window allows.
            view.setMinimumWidth(10000);
            final TextView titleView=(TextView)view.findViewById(R.id.textView);
            final ImageView fingerprintImage=(ImageView)view.findViewById(R.id.fingerprint);
            final androidx.appcompat.app.AlertDialog dialog= DialogFactory.createDialog(getContext(),R.style.ActionSheetDialogStyle)
                    .setNegativeButton("取消",null)
                    .setView(view).create();
            Window window=dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams=window.getAttributes();
            layoutParams.y=20;
            window.setAttributes(layoutParams);
            dialog.setCancelable(false);
            dialog.show();
            // Passed to authenticate; cancelling it stops the sensor from listening and comes back
            // as FINGERPRINT_ERROR_CANCELED, which restores the switch.
            final CancellationSignal cancellationSignal=new CancellationSignal();
            // AlertDialog buttons exist only after show(). Setting the listener on the button
            // itself replaces the default handling, so the cancel button both dismisses the dialog
            // and cancels the scan.
            dialog.getButton(dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    cancellationSignal.cancel();
                }
            });
            // Resting "on" icon state, which handler restores after a help or failure indication.
            final int[] state={R.attr.state_on, -R.attr.state_off, -R.attr.state_error, -R.attr.state_success, -R.attr.state_help};
            // Posted with a delay (560 ms after help, 1000 ms after failure) so the help or error
            // icon is visible briefly before the icon returns to rest.
            final Handler handler=new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    fingerprintImage.setImageState(state,true);
                }
            };
            // Closes the dialog 500 ms after a success so the success icon and text can be seen
            // first.
            final Handler dismissHandler=new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    dialog.dismiss();
                }
            };
            dialog.getButton(dialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.write));
            try {
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                    FingerprintManager fingerprintManager = (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE) ;
                    // No crypto object and flags 0; the null handler makes the platform deliver
                    // these callbacks on the main looper, so they touch views directly.
                    fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback()  {
                        @Override
                        public void onAuthenticationError(int errorCode, CharSequence errString) {
                            super.onAuthenticationError(errorCode, errString);
                            System.out.println(errorCode);
                            // Temporary lockout: records the time and the flag, closes the dialog
                            // and starts the countdown that disables the row, then puts the switch
                            // back to the stored value.
                            if(errorCode==FingerprintManager.FINGERPRINT_ERROR_LOCKOUT){//错误次数超过限制
                                prefsEditor.putLong("fingerprintErrorTime",System.currentTimeMillis());
                                prefsEditor.putBoolean("isfingerprintError",true);
                                prefsEditor.commit();
                                dialog.dismiss();
                                startCountdown(countdownHandler);
                                if(prefs.getBoolean("fingerprintEnable",false))
                                    fingerprintSwitchView.setaSwitchChecked(true);
                                else fingerprintSwitchView.setaSwitchChecked(false);
                            }else if(errorCode==FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT){
                                // Permanent lockout keeps the dialog open with the message and
                                // starts no countdown, since no timeout applies.
                                titleView.setText("多次指纹验证失败,传感器已停用\n请锁屏后使用密码解锁后尝试");
                                if (prefs.getBoolean("fingerprintEnable", false))//将开关恢复至原来的状态
                                    fingerprintSwitchView.setaSwitchChecked(true);
                                else  fingerprintSwitchView.setaSwitchChecked(false);
                            }else if(errorCode==FingerprintManager.FINGERPRINT_ERROR_CANCELED){
                                // Cancellation changes no prefs and only restores the switch;
                                // error codes other than these three leave the dialog and switch
                                // untouched.
                                if(prefs.getBoolean("fingerprintEnable",false))
                                    fingerprintSwitchView.setaSwitchChecked(true);
                                else fingerprintSwitchView.setaSwitchChecked(false);
                            }
                        }

                        @Override
                        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                            super.onAuthenticationHelp(helpCode, helpString);
                            // Shows the help icon and the system's help text without ending the
                            // scan.
                            fingerprintImage.setImageState(stateHelp,true);
                            handler.sendMessageDelayed(new Message(),560);//延时后恢复图标状态
                            titleView.setText(helpString);
                        }

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            fingerprintImage.setImageState(stateSuccess,true);
                            titleView.setText("验证成功");
                            // Toggle on success: if fingerprintEnable was true it becomes false
                            // and the switch unchecks, otherwise it becomes true and the switch
                            // checks.
                            if(prefs.getBoolean("fingerprintEnable",false)){//关闭指纹识别
                                fingerprintSwitchView.setaSwitchChecked(false);
                                prefsEditor.putBoolean("fingerprintEnable",false);
                            }else{//打开指纹识别
                                fingerprintSwitchView.setaSwitchChecked(true);
                                prefsEditor.putBoolean("fingerprintEnable",true);
                            }
                            prefsEditor.commit();
                            dismissHandler.sendMessageDelayed(new Message(),500);//关闭

                        }
                        @Override
                        public void onAuthenticationFailed() {
                            super.onAuthenticationFailed();
                            // A single mismatch changes no prefs; repeated mismatches end in
                            // onAuthenticationError with a lockout code.
                            fingerprintImage.setImageState(stateFail,true);
                            handler.sendMessageDelayed(new Message(),1000);
                            titleView.setText("指纹不匹配，请重试");
                            if(prefs.getBoolean("fingerprintEnable",false))
                            fingerprintSwitchView.setaSwitchChecked(true);
                            else fingerprintSwitchView.setaSwitchChecked(false);
                        }
                    }, null) ;
                }
            }
            catch (Throwable t){
                // Any Throwable from the lookup or authenticate call lands here, for example a
                // missing class on old devices; the dialog stays open.
                Log.e("FingerprintManager","have not class FingerprintManager");
            }
        }
    };

    /**
     * Change-PIN row: checks the current PIN, then swaps the pad's listener for the same two-step
     * set flow used when protection is first set.
     */
    private View.OnClickListener changePasswordClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LayoutInflater inflater=LayoutInflater.from(getContext());
            View view=inflater.inflate(R.layout.set_password_dialog_layout,null);
            final PinInputView pinInput=(PinInputView) view.findViewById(R.id.pinInput);
            final TextView stateTextView=(TextView)view.findViewById(R.id.stateTextView);
            final androidx.appcompat.app.AlertDialog dialog= DialogFactory.createDialog(getContext(),R.style.ActionSheetDialogStyle).setView(view).create();
            Window window=dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams=window.getAttributes();
            layoutParams.y=20;
            window.setAttributes(layoutParams);
            dialog.setCancelable(false);
            dialog.show();
            pinInput.setOnCancelClickListener(new PinInputView.CancelClickListener() {
                @Override
                public void onCancelClick() {
                    inputStage=0;//重置
                    dialog.dismiss();
                    refreshSwitchStates();
                }
            });
            pinInput.setNumColor(getResources().getColor(R.color.write));
            pinInput.setCancelButtonColor(getResources().getColor(R.color.write));
            pinInput.setPointColor(getResources().getColor(R.color.write));
                stateTextView.setText("验证密码");
                pinInput.setOnPinCompleteListener(new PinInputView.OnPinCompleteListener() {
                    @Override
                    public void onPinComplete(String password) {
                        String passByte=prefs.getString("passWord","");
                        if(hashPassword(password).equals(passByte)){
                            // Rewrites hasPass as true; the stored hash stays as it is until a new
                            // PIN is confirmed.
                            prefsEditor.putBoolean("hasPass",true);
                            prefsEditor.commit();
                            pinInput.clearInput();//重置状态
                            stateTextView.setText("设置新密码");
                            // Replacing the listener on the same pad sends later entries to the
                            // new-PIN flow; cancelling at this point keeps the old hash.
                            pinInput.setOnPinCompleteListener(new PinInputView.OnPinCompleteListener() {
                                @Override
                                public void onPinComplete(String password) {
                                    if (inputStage == 0) {//首次输入
                                        pendingPassword = password;
                                        inputStage++;
                                        pinInput.clearInput();
                                        stateTextView.setText("再次输入密码");
                                    } else if (inputStage == 1) {//验证输入
                                        // A mismatch resets inputStage to 0, so both new entries
                                        // must be typed again; only a match overwrites passWord.
                                        if (pendingPassword.equals(password)) {//输入一致才保存
                                            dialog.dismiss();
                                            inputStage = 0;//记得重置
                                            prefsEditor.putBoolean("hasPass", true);
                                            prefsEditor.putString("passWord", hashPassword(password));
                                            prefsEditor.commit();
                                            refreshSwitchStates();
                                        } else {
                                            pinInput.showError();//显示红色圆点
                                            stateTextView.setText("与上次输入不匹配,请重新输入");
                                            inputStage = 0;//从头开始
                                            pinInput.clearInput();//重置路径
                                        }
                                    }
                                }
                            });
                        }else{
                            pinInput.showError();
                            stateTextView.setText("验证失败，请重试");
                        }
                    }
                });
        }
    };

    /**
     * Only inflates and binds the rows; labels, listeners and state are applied in
     * onActivityCreated once prefs are available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_fingerprint, container, false);
        passSwitchView=(SubTitleTextView) view.findViewById(R.id.passSwitch);
        passChangeView=(SubTitleTextView) view.findViewById(R.id.passChange);
        fingerprintSwitchView=(SubTitleTextView) view.findViewById(R.id.fingerprintSwitch);
       return view;
    }

    /**
     * Throws unless the host implements OnFragmentInteractionListener, so attaching to any other
     * context fails immediately.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Reads the optional arguments when a Bundle was supplied.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Has no methods; the host only has to implement it to pass the check in onAttach.
     */
    public interface OnFragmentInteractionListener {
    }
    /**
     * Returns the MD5 digest of the password's bytes in the platform default charset as lowercase
     * hex, two characters per byte; if MD5 is unavailable the exception is printed and the buffer
     * is returned as built so far.
     */
    public String hashPassword(String password){
        StringBuffer stringBuffer=new StringBuffer();
        try {
           MessageDigest messageDigest= MessageDigest.getInstance("md5");
           byte[] digest=messageDigest.digest(password.getBytes());//检测通过的密码的MD5指纹
            // Example: byte -1 masked with 0xff gives 255 and "ff"; byte 10 gives "a", which is
            // padded to "0a" so every byte takes exactly two characters.
            for (byte b : digest) {
                //获取低八位有效值
                int i = b & 0xff;
                //将整数转化为16进制
                String hexString = Integer.toHexString(i);
                if (hexString.length() < 2) {
                    //如果是一位的话，补0
                    hexString = "0" + hexString;
                }
                stringBuffer.append(hexString);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return stringBuffer.toString();
    }

    /**
     * Runs after onCreateView, so the rows exist. It opens prefs, creates the countdown handler,
     * labels the rows, attaches the listeners and finally syncs everything with
     * refreshSwitchStates.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The private "setting" file holds every key this screen reads and writes.
        prefs=getContext().getSharedPreferences("setting",getContext().MODE_PRIVATE);
        prefsEditor=prefs.edit();
        countdownHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 0:
                        // Converts the elapsed ms to whole seconds. Example: 20500 ms gives 20,
                        // and the row shows 35 - 20 = 15 seconds; at 34000 ms, 35 - 34 = 1 meets
                        // the <= 1 test, so the flag is cleared and the normal row state returns
                        // about a second before the full 35 s.
                        long timeSpan=(Long) msg.obj/1000;
                        if (35-timeSpan<=1){
                            fingerprintSwitchView.setSwitchEnable(true);
                            prefsEditor.putBoolean("isfingerprintError",false);
                            prefsEditor.commit();
                            updateFingerprintState();//可以继续使用了
                        }else {
                            fingerprintSwitchView.setSwitchEnable(false);
                            fingerprintSwitchView.setSubTitleText("验证失败5次，请"+(35-timeSpan)+"秒后重试");
                        }
                        break;
                }
            }
        };
        passSwitchView.setTitleText("密码保护");
        passSwitchView.setSubTitleText("设置密码保护");
        passSwitchView.setSwitchOnClickListener(passSwitchClickListener);

        passChangeView.setTitleText("修改密码");
        passChangeView.setSubTitleText("必须开启密码保护后才能修改密码");
        // The change row reacts to a click on the whole row through setOnClickListener instead of
        // a switch listener.
        passChangeView.setSwitchVisable(-1);
        passChangeView.setOnClickListener(changePasswordClickListener);

        fingerprintSwitchView.setTitleText("指纹");
        fingerprintSwitchView.setSubTitleText("正在检查传感器状态");
        fingerprintSwitchView.setSwitchOnClickListener(fingerprintSwitchClickListener);
        // Kept disabled until refreshSwitchStates has checked the PIN, the sensor and any lockout.
        fingerprintSwitchView.setSwitchEnable(false);

        // Initial sync of all three rows with the stored settings, which also resumes a countdown
        // if a lockout is still recorded.
        refreshSwitchStates();
    }

}
