/*
 * One shared instance owns at most one MediaPlayer at a time. play always stops and releases the
 * previous player before preparing a new one, and releasePlayer frees the player and clears
 * currentFile. progressTask reposts itself every 100 ms while the player plays and ends by itself
 * once playback stops. finishedFile, autoPlay and stoppedManually outlive the player, so the
 * completion callback can read how the last audio ended.
 */
package com.dralevo.live.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

/**
 * Plays one chat audio file at a time and reports start, progress (every 100 ms), pause, stop
 * and completion on the main thread.
 */
public class AudioPlayerManager {

    public interface PlayListener {
        void onComplete();
    }

    public interface ProgressListener {
        void onPlayStart(File file);

        void onProgress(File file, int duration, int progress);

        void onPlayPause(File file);

        void onPlayStop(File file);
    }

    private static AudioPlayerManager instance;

    /**
     * Bound to the main looper, so progressTask always runs on the main thread whichever thread
     * calls play.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private File currentFile;
    private File finishedFile;
    private boolean autoPlay;
    private boolean stoppedManually;
    private PlayListener playListener;
    private ProgressListener progressListener;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // A pause, stop or completion makes this false, so the chain of reposts ends by
            // itself; setPaused(false) posts it again.
            if (isPlaying()) {
                if (progressListener != null) {
                    progressListener.onProgress(currentFile, mediaPlayer.getDuration(), mediaPlayer.getCurrentPosition());
                }
                handler.postDelayed(this, 100);
            }
        }
    };

    public static synchronized AudioPlayerManager getInstance() {
        if (instance == null) {
            instance = new AudioPlayerManager();
        }
        return instance;
    }

    public void setPlayListener(PlayListener playListener) {
        this.playListener = playListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Stops what is playing and plays the file from position (ms). autoPlay records whether the
     * next audio should follow on.
     */
    public void play(File file, int position, boolean autoPlay) {
        // stop(false) sends onPlayStop for the audio being replaced and marks the stop as not
        // manual.
        stop(false);
        this.autoPlay = autoPlay;
        stoppedManually = false;
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(file.getPath());
            mediaPlayer.prepare();
        } catch (IOException e) {
            // When prepare fails, the new player is freed and no listener is called. Nothing plays
            // afterwards, because the previous audio was already stopped.
            LogUtil.error("AudioPlayerManager", "play " + file + ": " + e);
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }
        currentFile = file;
        mediaPlayer.setOnCompletionListener(mp -> {
            // Recorded before releasePlayer nulls currentFile, so the completion listener can ask
            // getFinishedFile which audio just ended.
            finishedFile = currentFile;
            releasePlayer();
            if (playListener != null) {
                playListener.onComplete();
            }
        });
        // Seeks before starting, so playback begins at position; 0 starts from the beginning.
        mediaPlayer.seekTo(position);
        mediaPlayer.start();
        if (progressListener != null) {
            progressListener.onPlayStart(file);
        }
        handler.post(progressTask);
    }

    /**
     * Pauses (true) or resumes (false) the current audio.
     */
    public void setPaused(boolean paused) {
        if (mediaPlayer == null) {
            return;
        }
        if (paused && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (progressListener != null) {
                progressListener.onPlayPause(currentFile);
            }
        } else if (!paused && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            handler.post(progressTask);
        }
    }

    /**
     * Stops the current audio; manual tells a user's stop from one made by the next play.
     */
    public void stop(boolean manual) {
        if (mediaPlayer == null) {
            return;
        }
        stoppedManually = manual;
        // Kept in a local because releasePlayer nulls currentFile before onPlayStop is sent.
        File file = currentFile;
        finishedFile = file;
        mediaPlayer.stop();
        releasePlayer();
        if (progressListener != null) {
            progressListener.onPlayStop(file);
        }
    }

    public void release() {
        // Counts as a manual stop; the instance stays usable, and a later play creates a new
        // player.
        stop(true);
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTask);
        mediaPlayer.release();
        mediaPlayer = null;
        currentFile = null;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getDuration() {
        // Returns 0 while nothing is loaded, without asking a player.
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public File getCurrentFile() {
        return currentFile;
    }

    public File getPlayingFile() {
        return currentFile;
    }

    public File getFinishedFile() {
        return finishedFile;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isStoppedManually() {
        return stoppedManually;
    }
}
