/*
 * Plays one audio file through an Android MediaPlayer and reports its progress to a PlayCallback.
 * Call prepare with a path to build and prepare a new player, then call start. start begins
 * playback, reports the duration once, and polls the position every 500 ms on an io-scheduler
 * thread, handing each value to the main thread. The playing flag is shared between the caller's
 * thread and that polling loop: stop, reset and release clear it, which ends the loop without an
 * onComplete. An IOException in prepare goes to onError instead of being thrown.
 */
package com.soldator.wechatclear.permission;

import android.media.MediaPlayer;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.io.IOException;

public final class AudioPlayer {
    /**
     * Read by the polling loop in start on another thread; setting it false is what makes that
     * loop exit.
     */
    private boolean playing;
    private PlayCallback callback;
    /**
     * Null until the first prepare; every later prepare replaces it with a new instance.
     */
    private MediaPlayer mediaPlayer;

    public AudioPlayer(PlayCallback playCallback) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(playCallback, "playCallback");
        this.callback = playCallback;
    }

    /**
     * Clears playing first so the polling loop stops emitting and skips onComplete; before any
     * prepare, clearing the flag is all this does.
     */
    public final void stop() {
        playing = false;
        if (mediaPlayer != null) {
            MediaPlayer mediaPlayer = this.mediaPlayer;
            if (mediaPlayer == null) {
                kotlin.jvm.internal.Intrinsics.throwNpe();
            }
            mediaPlayer.stop();
        }
    }

    /**
     * Prepares synchronously, so the call blocks until the source is ready. On IOException the
     * trace is printed and onError is called, while mediaPlayer still points at the new,
     * unprepared instance.
     */
    public final void prepare(String file) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(file, "file");
        mediaPlayer = new MediaPlayer();
        try {
            MediaPlayer mediaPlayer = this.mediaPlayer;
            if (mediaPlayer == null) {
                kotlin.jvm.internal.Intrinsics.throwNpe();
            }
            mediaPlayer.setDataSource(file);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * Returns false before prepare has run; otherwise it asks the player itself, so the answer
     * reflects the player's state rather than the playing flag.
     */
    public final boolean isPlayerPlaying() {
        if (mediaPlayer != null) {
            if (mediaPlayer != null) {
                Boolean isPlaying = mediaPlayer.isPlaying();
                if (isPlaying == null) {
                    kotlin.jvm.internal.Intrinsics.throwNpe();
                }
                return isPlaying;
            }
        }
        return false;
    }

    /**
     * Does nothing before prepare. Otherwise it sets playing, starts the player, sends the
     * duration in milliseconds to onDurationReady on the caller's thread, then starts the position
     * stream.
     */
    public final void start() {
        if (mediaPlayer != null) {
            playing = true;
            if (mediaPlayer != null) mediaPlayer.start();
            if (callback != null) {
                Integer mediaPlayerDuration;
                if (mediaPlayer != null)
                    mediaPlayerDuration = mediaPlayer.getDuration();
                else mediaPlayerDuration = null;
                if (mediaPlayerDuration == null) {
                    kotlin.jvm.internal.Intrinsics.throwNpe();
                }
                callback.onDurationReady(mediaPlayerDuration);
            }
            // Emits the playback position every 500 ms until the end is reached or playback is stopped
            io.reactivex.Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public final void subscribe(io.reactivex.ObservableEmitter<Integer> emitter) throws InterruptedException {
                    kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(emitter, "emitter");
                    // Continues while the position differs from the duration and playing is set.
                    // Each pass sleeps 500 ms before it samples, so the first value arrives about
                    // half a second after start. Example: with duration 3000, a sample of 3000 is
                    // emitted, and the next check finds position equal to duration and breaks.
                    while (true) {
                        Integer mediaPlayerDuration;
                        if (mediaPlayer != null)
                            mediaPlayerDuration = mediaPlayer.getDuration();
                        else
                            mediaPlayerDuration = null;
                        if (!kotlin.jvm.internal.Intrinsics.areEqual(mediaPlayerDuration,
                                mediaPlayer != null ? mediaPlayer.getCurrentPosition() : null)) {
                            if (playing) {
                                Thread.sleep(500L);
                                Integer mediaPlayerCurPosition;
                                if (mediaPlayer != null)
                                    mediaPlayerCurPosition = mediaPlayer.getCurrentPosition();
                                else
                                    mediaPlayerCurPosition = null;
                                if (mediaPlayerCurPosition == null) {
                                    kotlin.jvm.internal.Intrinsics.throwNpe();
                                }
                                emitter.onNext(mediaPlayerCurPosition);
                                continue;
                            }
                        }
                        break;
                    }
                    // onComplete is sent only if playing is still set, so a loop ended by stop,
                    // reset or release finishes without a completion event.
                    if (playing) {
                        emitter.onComplete();
                    }
                }
            }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer() {
                // Because of observeOn, values reach this observer on the main thread, while the
                // loop itself runs on an io thread; each value is a position in milliseconds.
                public void reportProgress(int progress) {
                    if (callback != null) {
                        callback.onProgress(progress);
                    }
                }

                // The Disposable is not kept, so the stream ends only through the playing flag or
                // by reaching the end.
                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable d) {
                    kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(d, "d");
                }

                // Errors from the loop, such as an InterruptedException from the sleep, stop here
                // and never reach the PlayCallback.
                @Override
                public void onError(Throwable e) {
                    kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(e, "e");
                }

                @Override
                public void onNext(Object o) {
                    reportProgress(((Number) o).intValue());
                }

                @Override
                public void onComplete() {
                    if (callback != null) callback.onComplete();
                }
            });
        }
    }

    /**
     * Clears playing so any running poll loop exits, then returns the player to its idle state;
     * prepare must run again before start.
     */
    public final void reset() {
        playing = false;
        if (mediaPlayer != null) {
            MediaPlayer mediaPlayer = this.mediaPlayer;
            if (mediaPlayer == null) {
                kotlin.jvm.internal.Intrinsics.throwNpe();
            }
            mediaPlayer.reset();
        }
    }

    /**
     * Clears playing to end the poll loop, then frees the player; the field keeps referring to the
     * released instance until the next prepare.
     */
    public final void release() {
        playing = false;
        if (mediaPlayer != null) {
            MediaPlayer mediaPlayer = this.mediaPlayer;
            if (mediaPlayer == null) {
                kotlin.jvm.internal.Intrinsics.throwNpe();
            }
            mediaPlayer.release();
        }
    }

    /**
     * onDurationReady and onProgress carry milliseconds as MediaPlayer returns them; onError is
     * called only from prepare.
     */
    public interface PlayCallback {
        void onProgress(int progress);

        void onDurationReady(int duration);

        void onComplete();

        void onError(IOException error);
    }
}
