/*
 * Runs the app's entry screen. On first launch it stores default sort settings and shows a
 * three-page swipe guide, whose start button needs a checked privacy box before it asks for
 * storage write access. On later launches it goes straight to the splash phase. That phase hides
 * the guide, refreshes an ad switch, loads a splash ad in the background and plays a logo
 * animation, then either shows the ad view or opens ChatClearActivity. The permissionGranted and
 * stopped flags let onResume jump to ChatClearActivity when the user comes back after the screen
 * was stopped.
 */
package com.soldator.wechatclear;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.google.android.material.snackbar.Snackbar;
import com.soldator.wechatclear.View.ViewPagerSlide;
import com.soldator.wechatclear.fragment.LauncherFragment;
import com.soldator.wechatclear.permission.DialogFactory;
import com.soldator.wechatclear.permission.StatusBarUtil;
import com.soldator.wechatclear.permission.ThemeUtils;
import com.dratevio.ad.AdManagerHolder;
import com.dratevio.ad.SplashAdCallback;
import com.dratevio.ad.SplashAdLoader;
import com.dratevio.user_module.VipChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as host for the guide fragments and as a refresh callback, but its own onFinished body is
 * empty, so being used as that callback does nothing here.
 */
public class LauncherActivity extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback, com.soldator.wechatclear.fragment.FingerprintSettingsFragment.OnFragmentInteractionListener,
        LauncherFragment.LauncherHost, com.soldator.wechatclear.fragment.PermissionFragment.PermissionHost, VipChecker.RefreshCallback {


    private ViewPagerSlide guidePager;
    private Handler handler = new Handler(Looper.getMainLooper());
    private ImageView appLogo;
    /**
     * Set true on every path that enters the splash phase. It is public, so other code can read
     * it, and onResume reads it together with stopped.
     */
    public boolean permissionGranted = false;
    private LinearLayout guideLayout;
    private ConstraintLayout adView;
    private FrameLayout splashContainer;
    /**
     * Written by the ad-load callback and read 2 seconds after the logo animation ends. A result
     * that arrives after that read is not seen, and the main screen opens instead.
     */
    private boolean adReady = false;
    /**
     * Filled only on first launch, before the adapter is set, because GuideAdapter indexes into it
     * by position.
     */
    private List<Fragment> pages;
    /**
     * Set in onStop and never reset in this class, so every resume after the first stop can
     * trigger the jump in onResume.
     */
    private boolean stopped = false;
    private TTSplashAd splashAd;

    /**
     * Reached from the guide's start button. If write access is missing, it asks with request code
     * 0 and the answer comes back in onRequestPermissionsResult. Otherwise it runs the same splash
     * steps as a returning launch.
     */
    private void checkStoragePermission() {
        int hasWritePermission =
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
            permissionGranted = false;
            ActivityCompat.requestPermissions(
                    this,
                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    0);
        } else {
            permissionGranted = true;
            guidePager.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);
            // The ad load starts before the animation, so the ad has the animation time plus the 2
            // second delay to arrive.
            loadSplashAd();
            playEntryAnimation();
        }
    }

    /**
     * Works in two asynchronous stages. The ad switch is refreshed first, and only in its
     * onFinished does a SplashAdLoader start, given an intent to ChatClearActivity. Its result is
     * only stored in splashAd and adReady; showing it is decided later in playEntryAnimation.
     */
    private void loadSplashAd() {
        new VipChecker().refreshAdSwitch(this, new VipChecker.RefreshCallback() {
            @Override
            public void onFinished() {
                new SplashAdLoader(LauncherActivity.this, new Intent(LauncherActivity.this, ChatClearActivity.class), new SplashAdCallback() {
                    @Override
                    public void onSplashAdResult(boolean success, TTSplashAd ad) {
                        if (success) {
                            splashAd = ad;
                            adReady = true;
                        } else {
                            // On failure splashAd keeps whatever it held, but with adReady false
                            // it is never attached.
                            adReady = false;
                        }
                    }
                }).loadSplashAd();
            }
        });
    }

    /**
     * Fades the logo from 0 to 1 opacity over 1000 ms, scales it from half to full size about its
     * centre over 800 ms, and slides it up from 150 px below over 600 ms. All three share one
     * decelerate interpolator because the set is built with sharing on.
     */
    private void playEntryAnimation() {
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 1f, 0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 150, 0);
        alphaAnimation.setDuration(1000);
        scaleAnimation.setDuration(800);
        translateAnimation.setDuration(600);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setInterpolator(new DecelerateInterpolator());
        // Keeps the logo at its final position, size and opacity after the animation instead of
        // snapping back.
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                appLogo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the logo animation, show the splash ad if one is ready, otherwise go straight to the main screen
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The choice is made about 3 seconds after the animation starts: the
                        // longest part, 1000 ms, plus the 2000 ms delay.
                        if (adReady) {
                            // This branch does not finish the activity, so the launcher stays
                            // underneath the attached ad view.
                            splashContainer.addView(splashAd.getSplashView());
                        } else {
                            Intent intent = new Intent(LauncherActivity.this, ChatClearActivity.class);
                            startActivity(intent);
                            // Finishing removes the launcher, so Back from the main screen does
                            // not return here.
                            finish();
                        }
                    }
                }, 2000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        appLogo.startAnimation(animationSet);
    }

    @Override
    public void onFinished() {

    }
    /**
     * Reapplies the theme and status bar colour, then recreates the activity, so onCreate runs
     * again from the start.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ThemeUtils.applyTheme(this, true, true);
        StatusBarUtil.setStatusBarColor(this, R.attr.backgroundColor, true);
        recreate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and before the layout is inflated, so the
        // inflated views pick it up.
        ThemeUtils.applyTheme(this, true, true);
        super.onCreate(savedInstanceState);
        // The ad manager is initialised here, before any later call to loadSplashAd.
        AdManagerHolder.instance.init(getApplicationContext());
        this.setContentView(R.layout.activity_launcher);
        splashContainer = findViewById(R.id.splash_container);
        guidePager = findViewById(R.id.guide);
        adView = findViewById(R.id.adView);
        guideLayout = findViewById(R.id.guideLayout);
        appLogo = findViewById(R.id.app_logo);
        Window window = getWindow();
        // Clearing translucency and letting the window draw the bar background is needed for the
        // transparent status bar colour to take effect before the util sets the themed colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        StatusBarUtil.setStatusBarColor(this, R.attr.backgroundColor, true);
        // Creates the export folder, with any missing parents, under the external storage root.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/WeChatClean/ExportFiles/");
        if (!file.exists()) {
            file.mkdirs();
        }
        SharedPreferences mPerferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        // A missing key reads as true, so a fresh install counts as a first launch.
        final boolean isnewfer = mPerferences.getBoolean("isnewfer", true);
        final SharedPreferences.Editor edit = mPerferences.edit();
        if (isnewfer) {
            // First launch: store default sort settings and show the guide pages
            edit.putBoolean("date_comparator", true);
            edit.putBoolean("size_comparator", false);
            edit.putBoolean("name_comparator", false);
            edit.putBoolean("type_comparator", false);
            edit.putBoolean("ascending", false);
            edit.putBoolean("descending", true);
            // The default day count is 7.
            edit.putInt("day", 7);
            // commit writes the defaults synchronously, before the guide is shown.
            edit.commit();
            guideLayout.setVisibility(View.VISIBLE);
            adView.setVisibility(View.GONE);
            pages = new ArrayList<Fragment>();
            final LauncherFragment launcherFragment = new LauncherFragment();
            launcherFragment.setAnimationEndListener(new LauncherFragment.LogoAnimationListener() {
                @Override
                public void onNameAnimationStart() {
                    // These views are fetched inside the fragment's animation callback, by which
                    // time the fragment has built them.
                    final Button button = launcherFragment.getStartButton();
                    final View view = launcherFragment.getPrivacyLayout();
                    final CheckBox box = launcherFragment.getPrivacyCheck();
                    // The privacy row and the start button both start fully transparent and fade
                    // in over 500 ms.
                    view.setVisibility(View.VISIBLE);
                    view.setAlpha(0f);
                    view.animate().alpha(1f).setDuration(500).start();
                    button.setVisibility(View.VISIBLE);
                    button.setAlpha(0f);
                    button.animate().alpha(1).setDuration(500).start();
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The permission request only starts once the privacy box is checked;
                            // otherwise a short snackbar is shown and nothing else happens.
                            if (box.isChecked()) {
                                checkStoragePermission();
                            } else {
                                Snackbar.make(guideLayout, "需要先同意用户隐私协议", Snackbar.LENGTH_SHORT)
                                        .setTextColor(Color.WHITE)
                                        .show();
                            }
                        }
                    });
                }
            });
            pages.add(launcherFragment);
            pages.add(new com.soldator.wechatclear.fragment.PermissionFragment());
            pages.add(new com.soldator.wechatclear.fragment.FingerprintSettingsFragment());
            guidePager.setAdapter(new GuideAdapter(this.getSupportFragmentManager()));
            // All three callbacks are empty, so page changes have no effect here.
            guidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int i) {

                }

                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }else {
            // Returning launch: no guide, and the flag is set without checking write access first.
            permissionGranted = true;
            guidePager.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);
            loadSplashAd();
            playEntryAnimation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home keys are swallowed on the launcher screen
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Returning true marks the key as consumed; other keys go to default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shows the settings dialog at most once per result, on the first denied permission other than
     * coarse location. Afterwards it asks the system for write access directly rather than reading
     * grantResults, and runs the splash steps only if access is held.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            if(!permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION) && grantResults[i] == PackageManager.PERMISSION_DENIED) {
                AlertDialog dialog = DialogFactory.createDefaultDialog(this)
                        .setTitle("权限管理")
                        .setMessage("您拒绝了存储权限\n该应用需要存储权限才能正常运行\n请手动开启后重试")
                        .setPositiveButton("跳转到设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Open this app's system settings page so the user can grant the permission
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                // Reorder-to-front brings an already running settings screen
                                // forward instead of stacking a new one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }).create();
                dialog.show();
                // The background is set after show, on the shown dialog's window.
                dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_background);
                break;
            }
        }
        int hasWritePermission =
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasWritePermission == PackageManager.PERMISSION_GRANTED) {
            permissionGranted = true;
            guidePager.setVisibility(View.GONE);
            adView.setVisibility(View.VISIBLE);
            loadSplashAd();
            playEntryAnimation();
        }else {
            permissionGranted = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both must hold, for example after the user left for the settings page from the dialog
        // and came back with access granted; then the main screen opens and the launcher is
        // closed.
        if (stopped && permissionGranted) {
            startActivity(new Intent(this, ChatClearActivity.class));
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
    }

    /**
     * An inner class, so it reads the outer pages list directly.
     */
    class GuideAdapter extends FragmentPagerAdapter {
        public GuideAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Hands back the same fragment instances stored in pages, so the listener in onCreate
            // keeps pointing at the fragment the pager shows.
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }
}
