/*
 * Builds the launch screen: it inflates a layout with a logo, an app-name image, a start button
 * and a privacy row, then plays a chained logo animation. The vector logo animation ends first.
 * The logo then shrinks to 70% and slides to its layout position over 800 ms, and only then does
 * the name fade in over 500 ms, firing the LogoAnimationListener as that fade starts. The hosting
 * activity must implement LauncherHost or attaching fails. Callers reach the button and privacy
 * views through getters, which return null until onCreateView has run.
 */
package com.soldator.wechatclear.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soldator.wechatclear.R;

public class LauncherFragment extends Fragment {
    private String firstArg;
    private String secondArg;
    private Button startButton;
    /**
     * Package-private and may stay null; the name fade-in checks it before calling
     * onNameAnimationStart, so it must be set before that fade starts for the caller to be
     * notified.
     */
    LogoAnimationListener animationEndListener;
    private LauncherHost interactionListener;
    private CheckBox privacyCheck;
    private TextView privacyText;
    private View privacyLayout;

    public LauncherFragment() {
    }

    /**
     * Reads the labelRes of this app's own package and resolves it through resources. Any failure,
     * including a label with no resource id, is printed and yields null.
     */
    public static synchronized String getAppLabel(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_launcher, container, false);
        final ImageView logoView = view.findViewById(R.id.logo);
        final ImageView nameView = view.findViewById(R.id.name);
        startButton = view.findViewById(R.id.startButton);
        privacyLayout = view.findViewById(R.id.privacyLayout);
        privacyText = view.findViewById(R.id.privacyText);
        privacyCheck = view.findViewById(R.id.privacyCheck);
        // Tapping the privacy text opens the fixed privacy page through an ACTION_VIEW intent, so
        // whichever app handles that URI shows it.
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse("http://203.0.113.10:8080/privacy.html");  //指定网址
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);           //指定Action
                startActivity(intent);

            }
        });



        // Picks the name image by comparing the app label with two fixed labels. If neither
        // matches, or the label is null, the image from the layout stays.
        if ("微信清理大师".equals(getAppLabel(getContext()))) {
            nameView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_name_we));
        } else if ("氢清理".equals(getAppLabel(getContext()))) {
            nameView.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_name_hy));
        }
        // Before layout the view's top is 0, so this sets translationY to 200. The later
        // translationY(0f) animation then slides the logo up 200 px to where the layout puts it.
        logoView.setY(200);
        androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat logoAnimation = androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat.create(getContext(), R.drawable.anim_logo);
        logoView.setImageDrawable(logoAnimation);
        logoAnimation.start();
        logoAnimation.registerAnimationCallback(new androidx.vectordrawable.graphics.drawable.Animatable2Compat.AnimationCallback() {

            @Override
            public void onAnimationStart(Drawable drawable) {
                super.onAnimationStart(drawable);
            }

            @Override
            public void onAnimationEnd(Drawable drawable) {
                super.onAnimationEnd(drawable);
                DecelerateInterpolator mDecelerateInterpolator = new DecelerateInterpolator();
                // Runs only after the vector animation ends. It shrinks the logo to 70% scale and
                // returns it to its layout position with deceleration, then chains the name fade.
                logoView.animate().scaleY(0.7f).scaleX(0.7f).translationY(0.0f).setDuration(800).setInterpolator(mDecelerateInterpolator).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        //name动画
                        nameView.setVisibility(View.VISIBLE);
                        // The name starts fully transparent so that making it visible does not
                        // flash it before the fade.
                        nameView.setAlpha(0.0f);
                        nameView.animate().alpha(1.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                super.onAnimationStart(animation);
                                if (animationEndListener != null)
                                    animationEndListener.onNameAnimationStart();
                            }
                        }).start();
                    }
                }).start();
            }

        });
        return view;
    }

    public Button getStartButton() {
        return startButton;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is held until onDetach clears it. Any context that does not implement
        // LauncherHost makes attaching throw.
        if (context instanceof LauncherHost) {
            interactionListener = (LauncherHost) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both values stay null.
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
    }

    public void setAnimationEndListener(LogoAnimationListener animationEndListener) {
        this.animationEndListener = animationEndListener;
    }

    public View getPrivacyLayout() {
        return privacyLayout;
    }

    public CheckBox getPrivacyCheck() {
        return privacyCheck;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    public interface LogoAnimationListener {
        void onNameAnimationStart();
    }

    public interface LauncherHost {
    }
}
