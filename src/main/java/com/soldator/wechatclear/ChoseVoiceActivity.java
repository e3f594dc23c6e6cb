/*
 * Lists one voice category and plays a tapped message. play runs ScanEngine.decode into a cache
 * PCM file, then ScanEngine.pcm2wav into a cache WAV file, and hands that file to an AudioPlayer.
 * Selection and deletion come from MediaSelectActivity. This class adds the inActionMode flag,
 * which decides whether a tap toggles or plays, and keeps it in step with the action mode
 * callbacks.
 */
package com.soldator.wechatclear;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.soldator.wechatclear.Class.FixLinearLayoutManager;
import com.soldator.wechatclear.permission.AudioPlayer;
import com.soldator.wechatclear.scan.ChoseVoiceAdapter;

import java.io.File;
import java.io.IOException;

/**
 * One scanned category of chat voice messages (extra "tag"). A tap plays the message: the SILK file is decoded
 * to PCM, wrapped as WAV and played; a long press starts selecting, the selection can be deleted (result 1).
 */
public class ChoseVoiceActivity extends MediaSelectActivity {
    public static ChoseVoiceActivity activeInstance;
    public boolean inActionMode = false;
    private AudioPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_voice);
        activeInstance = this;
        category = MediaCategory.of(getIntent().getStringExtra("tag"));
        showToolbar();
        // Only errors are acted on; the progress, duration and completion callbacks do nothing.
        player = new AudioPlayer(new AudioPlayer.PlayCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onDurationReady(int duration) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(IOException error) {
                cantPlay();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        adapter = new ChoseVoiceAdapter(this, category.list, new ChoseVoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap during a layout change can report NO_POSITION, which would fail in
                // list.get.
                if (position == RecyclerView.NO_POSITION) return;
                if (inActionMode) {
                    toggleSelection(position);
                } else {
                    play(category.list.get(position).getName());
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position) {
                startSelection(position);
                return true;
            }
        });
        recyclerView.setLayoutManager(new FixLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    private void play(String path) {
        // Stops any message still playing, since every play reuses and overwrites both cache
        // files.
        player.stop();
        File pcm = new File(getCacheDir(), "voice.pcm");
        File wav = new File(getCacheDir(), "voice.wav");
        // Either step returning nonzero aborts with a toast; pcm2wav runs only when decode
        // returned 0.
        if (ScanEngine.decode(path, pcm.getPath(), 24000) != 0 || ScanEngine.pcm2wav(pcm.getPath(), wav.getPath()) != 0) {
            cantPlay();
            return;
        }
        player.prepare(wav.getPath());
        player.start();
    }

    private void cantPlay() {
        Toast.makeText(this, "无法播放该语音", Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The flag is set before the rows are rebound, so each row is drawn in selecting state.
        inActionMode = true;
        super.onCreateActionMode(mode, menu);
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared before super, whose notifyDataSetChanged then rebinds the rows as not selecting.
        inActionMode = false;
        super.onDestroyActionMode(mode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released here and nowhere else.
        player.release();
    }
}
