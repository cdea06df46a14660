/*
 * Plays a voice file on click. A static reference to the listener that is playing keeps playback
 * to at most one at a time. A click first stops whatever is playing, then starts this file unless
 * the stopped playback had the same path. Stopping, whether by a click or on completion, releases
 * the player and restores the icon.
 */
package com.garbeno.yzfgwoa.view;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

/**
 * 聊天语音消息的点击事件：用 MediaPlayer 播放 path 指向的 mp3。同一时间只播放一条；
 * 再次点击正在播放的语音则停止。播放中图标半透明。
 */
public class VoicePlayClickListener implements View.OnClickListener {

    /** 正在播放的语音，没有则为 null */
    private static VoicePlayClickListener currentPlayListener = null;

    private Activity activity;
    private ImageView voiceIconView;
    private String path;
    /**
     * Holds a player only during a playback attempt. It is cleared on failure and on stop, and
     * stopPlayVoice checks it before stopping.
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * message 与 fromMe 为语音消息的原文和收发方向，播放只用到 path。
     */
    public VoicePlayClickListener(Activity activity, String message, ImageView v,
                                  int fromMe, String path) {
        this.activity = activity;
        this.voiceIconView = v;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        if (currentPlayListener != null) {
            // 列表行会被重新绑定，所以按文件判断是否点的是同一条语音
            boolean same = path != null && path.equals(currentPlayListener.path);
            // Stopping first means a click on a second voice ends the first one before the new one
            // begins.
            currentPlayListener.stopPlayVoice();
            if (same) {
                return;
            }
        }
        playVoice();
    }

    private void playVoice() {
        if (path == null || !new File(path).exists()) {
            Toast.makeText(activity, "语音文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            // prepare() is synchronous, so a file that cannot be read fails here and goes to the
            // catch below.
            mediaPlayer.prepare();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopPlayVoice();
                }
            });
            mediaPlayer.start();
            // The listener is recorded only after start() succeeds, so a failed attempt never
            // becomes the current playback.
            currentPlayListener = this;
            voiceIconView.setAlpha(0.5f);
        } catch (Exception e) {
            e.printStackTrace();
            // The player is released on failure, and the field is cleared so a later stopPlayVoice
            // skips it.
            mediaPlayer.release();
            mediaPlayer = null;
            Toast.makeText(activity, "语音播放失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void stopPlayVoice() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        voiceIconView.setAlpha(1f);
        // The shared reference is cleared only when it names this listener, so another listener
        // that is playing stays recorded.
        if (currentPlayListener == this) {
            currentPlayListener = null;
        }
    }
}
