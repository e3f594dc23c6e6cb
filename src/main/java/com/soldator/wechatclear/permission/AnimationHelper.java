/*
 * Plays the outgoing half of a swap between a loading card and a data layout using view
 * animations. Each method animates the outgoing view and hands both views to a listener. When that
 * animation ends, the listener flips their visibility and animates the incoming view in. The class
 * is a stateless singleton reached through INSTANCE.
 */
package com.soldator.wechatclear.permission;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

public final class AnimationHelper {
  public static final AnimationHelper INSTANCE = new AnimationHelper();

  private AnimationHelper() {
  }

  public final void switchToData(final View loadingCard, final View dataLayout) {
    AnimationSet switchAnimation = new AnimationSet(true);
    AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
    // The card fades out in 200 ms while sliding right by its width plus 36 px over 500 ms. A 300
    // px card, for example, moves 336 px. The set ends after its longer child, at 500 ms.
    TranslateAnimation translate = new TranslateAnimation(0.0F, loadingCard.getWidth() + 36.0F, 0.0F, 0.0F);
    alpha.setDuration(200L);
    translate.setDuration(500L);
    switchAnimation.addAnimation((Animation) alpha);
    switchAnimation.addAnimation((Animation) translate);
    switchAnimation.setInterpolator((Interpolator) (new DecelerateInterpolator()));
    switchAnimation.setAnimationListener((Animation.AnimationListener) (new SwitchToDataListener(loadingCard, dataLayout)));
    loadingCard.startAnimation((Animation) switchAnimation);
  }

  public final void switchToLoading(final View loadingCard, final View dataLayout) {
    AnimationSet switchAnimation = new AnimationSet(true);
    AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
    // The data layout fades over 500 ms while dropping 500 px in 300 ms; its listener then brings
    // the card back.
    TranslateAnimation translate = new TranslateAnimation(0.0F, 0.0F, 0.0F, 500.0F);
    alpha.setDuration(500L);
    translate.setDuration(300L);
    switchAnimation.addAnimation((Animation) alpha);
    switchAnimation.addAnimation((Animation) translate);
    switchAnimation.setInterpolator((Interpolator) (new DecelerateInterpolator()));
    switchAnimation.setAnimationListener((Animation.AnimationListener) (new SwitchToLoadingListener(loadingCard, dataLayout)));
    dataLayout.startAnimation((Animation) switchAnimation);
  }
}
