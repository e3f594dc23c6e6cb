/*
 * Restarts the given animated vector drawable whenever the animation this callback is registered
 * on ends, so registering it on that drawable makes it loop.
 */
package com.soldator.wechatclear

import android.graphics.drawable.Drawable
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

class ChatClearXAnimationCallback(private val animatable: AnimatedVectorDrawableCompat) : Animatable2Compat.AnimationCallback() {

    override fun onAnimationEnd(drawable: Drawable) {
        super.onAnimationEnd(drawable)
        animatable.start()
    }
}
