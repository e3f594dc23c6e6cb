/*
 * Finishes the swap from data layout back to loading card once the data layout's exit animation
 * ends.
 */
package com.soldator.wechatclear.permission;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

public final class SwitchToLoadingListener implements Animation.AnimationListener {
    final View loadingCard;
    final View dataLayout;

    /**
     * Package-private; AnimationHelper.switchToLoading creates it with the views it animates.
     */
    SwitchToLoadingListener(View loadingCard, View dataLayout) {
        this.loadingCard = loadingCard;
        this.dataLayout = dataLayout;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // View animations only change drawing, so the data layout is hidden with GONE here. The
        // card is shown and slides back in from its width plus 36 px to the right, reversing the
        // exit from switchToData, in 200 ms while fading in over 500 ms.
        this.loadingCard.setVisibility(View.VISIBLE);
        this.dataLayout.setVisibility(View.GONE);
        AnimationSet switchAnimation = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
        TranslateAnimation translate = new TranslateAnimation(this.loadingCard.getWidth() + 36.0F, 0.0F, 0.0F, 0.0F);
        alpha.setDuration(500L);
        translate.setDuration(200L);
        switchAnimation.addAnimation((Animation) alpha);
        switchAnimation.addAnimation((Animation) translate);
        switchAnimation.setInterpolator((Interpolator) (new DecelerateInterpolator()));
        this.loadingCard.startAnimation(switchAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
