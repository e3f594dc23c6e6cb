/*
 * Finishes the swap from loading card to data layout once the card's exit animation ends.
 */
package com.soldator.wechatclear.permission;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

public final class SwitchToDataListener implements Animation.AnimationListener {
    final View loadingCard;
    final View dataLayout;

    /**
     * Package-private; AnimationHelper.switchToData builds it with the same two views it animates.
     */
    SwitchToDataListener(View loadingCard, View dataLayout) {
        this.loadingCard = loadingCard;
        this.dataLayout = dataLayout;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // View animations only change drawing, so the card would reappear in place unless it is
        // set to GONE. The data layout is then shown and rises from 500 px below while fading in
        // over 500 ms, with the slide taking 300 ms.
        this.loadingCard.setVisibility(View.GONE);
        this.dataLayout.setVisibility(View.VISIBLE);
        AnimationSet switchAnimation = new AnimationSet(true);
        AlphaAnimation alpha = new AlphaAnimation(0.0F, 1.0F);
        TranslateAnimation translate = new TranslateAnimation(0.0F, 0.0F, 500.0F, 0.0F);
        alpha.setDuration(500L);
        translate.setDuration(300L);
        switchAnimation.addAnimation((Animation) alpha);
        switchAnimation.addAnimation((Animation) translate);
        switchAnimation.setInterpolator((Interpolator) (new DecelerateInterpolator()));
        this.dataLayout.startAnimation(switchAnimation);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
