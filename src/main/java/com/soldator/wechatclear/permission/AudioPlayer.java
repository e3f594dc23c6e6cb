package com.soldator.wechatclear.permission;

import android.media.MediaPlayer;

import b.a.e_2;
import b.a.g_2;

import java.io.IOException;

/**
 * Wraps one MediaPlayer and reports duration, progress, completion and load errors to the
 * PlayCallback given at construction.
 */
public final class AudioPlayer {
    /**
     * Set by start and cleared by stop, reset and release; the progress loop checks it on every
     * pass and stops polling once it is false.
     */
    private boolean playing;
    private PlayCallback callback;
    private MediaPlayer mediaPlayer;

    public AudioPlayer(PlayCallback playCallback) {
        c.b.a.c_2.b(playCallback, "playCallback");
        this.callback = playCallback;
    }

    /**
     * Clearing playing before stopping the player lets the progress loop exit on its next check.
     */
    public final void stop() {
        playing = false;
        if (mediaPlayer != null) {
            MediaPlayer mediaPlayer = this.mediaPlayer;
            if (mediaPlayer == null) {
                c.b.a.c_2.a();
            }
            mediaPlayer.stop();
        }
    }

    /**
     * Each call creates a new MediaPlayer and prepares it synchronously, so this blocks until the
     * file has loaded. An IOException goes to onError and is not rethrown.
     */
    public final void prepare(String file) {
        c.b.a.c_2.b(file, "file");
        mediaPlayer = new MediaPlayer();
        try {
            MediaPlayer mediaPlayer = this.mediaPlayer;
            if (mediaPlayer == null) {
                c.b.a.c_2.a();
            }
            mediaPlayer.setDataSource(file);
            MediaPlayer mediaPlayer2 = this.mediaPlayer;
            if (mediaPlayer2 == null) {
                c.b.a.c_2.a();
            }
            mediaPlayer2.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * Returns false when prepare has never been called.
     */
    public final boolean isPlayerPlaying() {
        if (mediaPlayer != null) {
            if (mediaPlayer != null) {
                Boolean isPlaying = mediaPlayer.isPlaying();
                if (isPlaying == null) {
                    c.b.a.c_2.a();
                }
                return isPlaying;
            }
        }
        return false;
    }

    /**
     * Does nothing until prepare has created a player. The duration is reported once, then the
     * position is polled in the background.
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
                    c.b.a.c_2.a();
                }
                callback.onDurationReady(mediaPlayerDuration);
            }
            // Emits the playback position every 500 ms until the end is reached or playback is stopped
            b.a.c_2.a((e_2) new e_2<Integer>() {
                @Override
                public final void a(b.a.d_2<Integer> emitter) throws InterruptedException {
                    c.b.a.c_2.b(emitter, "emitter");
                    // The loop ends when the position equals the duration or when playing turns
                    // false. Each pass sleeps 500 ms before emitting, so a 3000 ms clip yields
                    // about six progress values.
                    while (true) {
                        Integer mediaPlayerDuration;
                        if (mediaPlayer != null)
                            mediaPlayerDuration = mediaPlayer.getDuration();
                        else
                            mediaPlayerDuration = null;
                        if (!c.b.a.c_2.a(mediaPlayerDuration,
                                mediaPlayer != null ? mediaPlayer.getCurrentPosition() : null)) {
                            if (playing) {
                                Thread.sleep(500L);
                                Integer mediaPlayerCurPosition;
                                if (mediaPlayer != null)
                                    mediaPlayerCurPosition = mediaPlayer.getCurrentPosition();
                                else
                                    mediaPlayerCurPosition = null;
                                if (mediaPlayerCurPosition == null) {
                                    c.b.a.c_2.a();
                                }
                                emitter.a(mediaPlayerCurPosition);
                                continue;
                            }
                        }
                        break;
                    }
                    // The final call is skipped when playing was cleared, so after stop, reset or
                    // release no completion reaches the callback.
                    if (playing) {
                        emitter.k_();
                    }
                }
            }).a(b.a.a.b.a_2.a()).b(b.a.g.a_2.a()).a((g_2) new g_2() {
                public void a(int progress) {
                    if (callback != null) {
                        callback.onProgress(progress);
                    }
                }

                @Override
                public void a(b.a.b.b_2 d) {
                    c.b.a.c_2.b(d, "d");
                }

                @Override
                public void a(Throwable e) {
                    c.b.a.c_2.b(e, "e");
                }

                @Override
                public void a_(Object o) {
                    a(((Number) o).intValue());
                }

                @Override
                public void l_() {
                    if (callback != null) callback.onComplete();
                }
            });
        }
    }

    /**
     * The field still points at the same player afterwards; only prepare replaces it.
     */
    public final void reset() {
        playing = false;
        if (mediaPlayer != null) {
            MediaPlayer mediaPlayer = this.mediaPlayer;
            if (mediaPlayer == null) {
                c.b.a.c_2.a();
            }
            mediaPlayer.reset();
        }
    }

    public final void release() {
        playing = false;
        if (mediaPlayer != null) {
            MediaPlayer mediaPlayer = this.mediaPlayer;
            if (mediaPlayer == null) {
                c.b.a.c_2.a();
            }
            mediaPlayer.release();
        }
    }

    public interface PlayCallback {
        void onProgress(int progress);

        void onDurationReady(int duration);

        void onComplete();

        void onError(IOException error);
    }
}
