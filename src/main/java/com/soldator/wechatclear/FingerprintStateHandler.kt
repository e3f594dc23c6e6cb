/*
 * On any message, whatever its contents, sets the stored state set on the ImageView, on the looper
 * of the creating thread.
 */
package com.soldator.wechatclear

import android.os.Handler
import android.os.Message
import android.widget.ImageView

class FingerprintStateHandler(
    private val view: ImageView,
    private val states: IntArray
) : Handler() {

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        view.setImageState(states, true)
    }
}
