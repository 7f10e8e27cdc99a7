/*
 * Bound service that holds at most one MediaPlayer and one MediaRecorder; clients reach it through
 * AudioBinder.getService. Playback has to go initAudio, then playAudio. Each initAudio or
 * startRecord first releases what the previous call left. A setup failure only prints a stack
 * trace and leaves the field null, so later play or stop calls do nothing.
 */
package net.elbenex.bcy.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.elbenex.bcy.tools.FileUtils;

/**
 * 音频服务：播放配音，录制配音
 */
public class AudioService extends Service {
    private AudioBinder audioBinder = new AudioBinder();
    private MediaPlayer player;
    private MediaRecorder recorder;
    /**
     * Stays open while the recorder writes through its file descriptor, and stopRecord closes it
     * only after the recorder has been released.
     */
    private FileOutputStream recordStream;

    @Override
    public IBinder onBind(Intent intent) {
        return audioBinder;
    }

    public class AudioBinder extends Binder {

        public AudioService getService() {
            return AudioService.this;
        }
    }

    public interface AudioListener {
        void onFinish();
    }

    @Override
    public void onDestroy() {
        stopAudio();
        stopRecord();
        super.onDestroy();
    }

    /**
     * 准备播放absPath，先释放正在使用的播放器
     */
    public void initAudio(String absPath) {
        stopAudio();
        player = new MediaPlayer();
        try {
            player.setDataSource(absPath);
            // prepare is synchronous, so a long file or slow source blocks the calling thread.
            player.prepare();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            player.release();
            player = null;
        }
    }

    /**
     * 播放initAudio准备好的音频，播放完后在主线程回调onFinish
     */
    public void playAudio(final AudioListener listener) {
        if (player == null) {
            return;
        }
        // The listener is set again on each call, so only the latest one hears completion, and it
        // is not called if stopAudio releases the player first.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onFinish();
            }
        });
        player.start();
    }

    /**
     * 停止播放，没有播放时什么都不做
     */
    public void stopAudio() {
        if (player != null) {
            // release在任何状态下都可以调用，并会停止播放
            player.release();
            player = null;
        }
    }

    /**
     * 录音到FileUtils.getVoicePath(relDir, name)，覆盖已有的文件
     */
    public void startRecord(String relDir, String name) {
        stopRecord();
        // The folder has to exist before FileOutputStream can create the file in it.
        FileUtils.createFileDir(this, relDir);
        File file = new File(FileUtils.getVoicePath(this, relDir, name));
        try {
            recordStream = new FileOutputStream(file);
            recorder = new MediaRecorder();
            // MediaRecorder requires this order: source, then format, then encoder and output,
            // then prepare and start; a different order throws IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordStream.getFD());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Cleans up the half-built recorder and the open stream, so no file handle stays open.
            stopRecord();
        }
    }

    /**
     * 停止录音，没有录音时什么都不做
     */
    public void stopRecord() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // 刚开始就停止时没有录到数据
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
        if (recordStream != null) {
            try {
                recordStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            recordStream = null;
        }
    }
}
