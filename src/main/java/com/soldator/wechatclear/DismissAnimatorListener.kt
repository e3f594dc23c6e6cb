/*
 * Dismisses the given dialog once the animator it listens to ends, which for an Animator also
 * happens after it is cancelled.
 */
package com.soldator.wechatclear

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import androidx.appcompat.app.AlertDialog

class DismissAnimatorListener(private val dialog: AlertDialog) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        dialog.dismiss()
    }
}
