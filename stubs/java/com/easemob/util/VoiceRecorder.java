// Stand-in for the Easemob chat SDK 2.x (in-process replacement): records a voice message with Android's
// MediaRecorder (AMR) and sends the microphone level (0..13) to the handler as message.what while
// recording.
package com.easemob.util;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {
    private final Handler handler;
    private volatile MediaRecorder recorder;
    private File file;
    private long stamp;
    private long startTime;
    private volatile boolean recording;

    public VoiceRecorder(Handler handler) {
        this.handler = handler;
    }

    public String startRecording(String appKey, String toUser, Context context) {
        discardRecording();
        // Recordings go under the app's private files folder here, unlike the SDK, which writes
        // them to the voice folder of its own per-user storage path.
        File dir = new File(context.getFilesDir(), "voice");
        dir.mkdirs();
        stamp = System.currentTimeMillis();
        file = new File(dir, getVoiceFileName(toUser));
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setAudioChannels(1);
        recorder.setAudioSamplingRate(8000);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
        } catch (IOException e) {
            recorder.release();
            recorder = null;
            return null;
        }
        recorder.start();
        recording = true;
        startTime = SystemClock.elapsedRealtime();
        final MediaRecorder current = recorder;
        new Thread(new Runnable() {
            public void run() {
                while (recording && current == recorder) {
                    try {
                        handler.sendEmptyMessage(current.getMaxAmplitude() * 13 / 0x7FFF);
                        Thread.sleep(100);
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }).start();
        return file.getAbsolutePath();
    }

    private void release() {
        recording = false;
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                file.delete();
            }
            recorder.release();
            recorder = null;
        }
    }

    public void discardRecording() {
        if (recorder != null) {
            release();
            file.delete();
        }
    }

    /** Returns the length in seconds, 0 when too short (the file is dropped), -1011 when nothing was recorded. */
    public int stopRecoding() {
        if (recorder == null) {
            return 0;
        }
        release();
        if (!file.exists() || file.length() == 0) {
            return -1011;
        }
        int seconds = (int) ((SystemClock.elapsedRealtime() - startTime) / 1000);
        if (seconds == 0) {
            file.delete();
        }
        return seconds;
    }

    public boolean isRecording() {
        return recording;
    }

    public String getVoiceFilePath() {
        return file == null ? null : file.getAbsolutePath();
    }

    public String getVoiceFileName(String toUser) {
        return toUser + stamp + ".amr";
    }
}
