/*
 * Wraps ViewPropertyAnimator in a builder that collects a duration and an end callback before
 * anything runs. fade only creates the builder; nothing moves until start, the last call in the
 * chain.
 */
package com.soldator.wechatclear.View;

import android.view.View;

/**
 * Small fade builder: {@code ViewAnimator.fade(view).duration(450).onEnd(listener).start()} fades
 * the view in and then calls the listener.
 */
public class ViewAnimator {

    public interface EndListener {
        void onEnd();
    }

    public static Builder fade(View view) {
        return new Builder(view);
    }

    public static class Builder {
        private final View view;
        /**
         * Milliseconds, used when duration() is not called.
         */
        private long duration = 300;
        private EndListener endListener;

        Builder(View view) {
            this.view = view;
        }

        public Builder duration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder onEnd(EndListener endListener) {
            this.endListener = endListener;
            return this;
        }

        public void start() {
            // Alpha is forced to 0 first, so a view that is already visible drops out and fades
            // back in over the whole duration.
            view.setAlpha(0f);
            view.animate().alpha(1f).setDuration(duration).withEndAction(new Runnable() {
                @Override
                public void run() {
                    // endListener is read when the animation ends; with none set, the fade simply
                    // finishes.
                    if (endListener != null) {
                        endListener.onEnd();
                    }
                }
            }).start();
        }
    }
}
