/*
 * Records microphone audio to a file through one shared instance, driven as prepareRecord (or
 * startRecord), then startRecording, then stopRecord, with the state field gating each step. Each
 * prepare first stops and drops the previous recorder. getVolume maps the live level onto a
 * caller-chosen scale, awaitRecordStart turns the AacRecorder's start callback into an Observable,
 * and getFileDuration reads a finished file's length. Failures are logged and reported as codes
 * through the optional RecordErrorListener instead of being thrown.
 */
package com.dralevo.live.util;

import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.util.Log;

import com.sinaapp.bashell.AacRecorder;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;

/**
 * Process-wide singleton wrapping either MediaRecorder or the AacRecorder, chosen by useBashell;
 * every state-changing method is synchronized on the instance.
 */
public class AudioRecorderUtils {

    /**
     * Nothing in the class assigns this, so it stays true and every call takes the AacRecorder
     * branches.
     */
    private boolean useBashell = true;
    private MediaRecorder mediaRecorder;
    private AacRecorder bashellRecorder;
    // 0 = idle, 1 = ready, 2 = recording
    private int state = 0;
    /**
     * Wall-clock time set by startRecording; stopRecord subtracts it to get the duration in
     * seconds.
     */
    private long startTime = 0;
    /**
     * Receives code 2 when prepare or start throws, and code 3 when startRecording finds no
     * recorder or a state other than ready.
     */
    private RecordErrorListener listener;

    public interface RecordErrorListener {
        void onRecordError(int errorType);
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * guarantees it is built once across threads.
     */
    private static class InstanceHolder {
        private static final AudioRecorderUtils INSTANCE = new AudioRecorderUtils();
    }

    private AudioRecorderUtils() {
    }

    public static AudioRecorderUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Prepares an AAC recording of the microphone into file but does not start it; startRecording
     * must follow.
     */
    public synchronized boolean startRecord(File file) {
        return prepareRecord(MediaRecorder.AudioSource.MIC, MediaRecorder.OutputFormat.AAC_ADTS
                , MediaRecorder.AudioEncoder.AAC, 44100, 44100, file);
    }

    /**
     * Stops and discards any current recorder, builds a new one for file and moves idle to ready
     * (1); any other state is left as is. Returns false and reports code 2 if construction or
     * prepare throws, leaving no recorder set.
     */
    public synchronized boolean prepareRecord(int audioSource, int outputFormat, int audioEncoder, int sampleRate, int bitRate, File file) {
        /* Initial state */
        stopRecord();

        /* Prepare recording */
        try {
            if (!useBashell) {
                // MediaRecorder needs source, then format, then encoder and output file, then
                // prepare; another order throws IllegalStateException.
                mediaRecorder = new MediaRecorder();
                mediaRecorder.setAudioSource(audioSource);
                mediaRecorder.setOutputFormat(outputFormat);
                mediaRecorder.setAudioEncoder(audioEncoder);
                mediaRecorder.setOutputFile(file.getAbsolutePath());
                mediaRecorder.prepare();
            } else {
                final AacRecorder recorder = new AacRecorder(file.getAbsolutePath());
                bashellRecorder = recorder;
                // The AacRecorder path ignores the format and rate arguments and uses 8000 instead.
                bashellRecorder.setSampleRate(8000);
                bashellRecorder.setOnStopListener(new AacRecorder.OnStopListener() {
                    @Override
                    public void onStop() {
                        // Runs from the AacRecorder's callback, which may be on another thread,
                        // and drops the state back to idle while this recorder is still current.
                        synchronized (AudioRecorderUtils.this) {
                            if (bashellRecorder == recorder) {
                                state = 0;
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.w("AudioRecorderUtils", "startRecord fail, prepare fail: " + e.getMessage());
            notifyError(2);

            if (!useBashell) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            } else {
                bashellRecorder = null;
            }

            return false;
        }

        if (state == 0) {
            state = 1;
        }
        return true;
    }

    /**
     * Needs a recorder and state 1, otherwise reports code 3 and returns false. On success stamps
     * startTime and moves to recording (2).
     */
    public synchronized boolean startRecording() {
        /* Start recording */
        LogUtil.debug("AudioRecorderUtils", "startRecord: mState = " + state);
        if (!useBashell) {
            if (null == mediaRecorder || state != 1) {
                notifyError(3);
                return false;
            }
        } else {
            if (null == bashellRecorder || state != 1) {
                notifyError(3);
                return false;
            }
        }
        try {
            if (!useBashell) {
                mediaRecorder.start();
            } else {
                bashellRecorder.start();
            }
        } catch (RuntimeException e) {
            Log.w("AudioRecorderUtils", "startRecord fail, start fail: " + e.getMessage());
            notifyError(2);

            if (!useBashell) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            } else {
                bashellRecorder = null;
            }

            return false;
        }

        startTime = System.currentTimeMillis();
        state = 2;
        return true;
    }

    /**
     * Returns whole seconds recorded, or -1 when there was no recorder, it was not recording, or
     * stopping threw. The 300 ms sleep holds the instance lock, so other synchronized calls wait,
     * and it counts toward the result: a start 2500 ms earlier gives (2500 + 300) / 1000 = 2.
     */
    public synchronized int stopRecord() {
        int recordTime = -1;

        if (!useBashell) {
            if (null == mediaRecorder) {
                state = 0;
                return recordTime;
            }
        } else {
            if (null == bashellRecorder) {
                return recordTime;
            }
        }

        switch (state) {
            case 2:
                try {
                    Thread.sleep(300); // brief pause before stopping the recorder
                    if (!useBashell) {
                        mediaRecorder.stop();
                    } else {
                        bashellRecorder.stop();
                    }
                    recordTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
                } catch (RuntimeException e) {
                    Log.w("AudioRecorderUtils"
                            , "stopRecord fail, stop fail(no audio data recorded): " + e.getMessage());
                } catch (InterruptedException ie) {
                    Log.w("AudioRecorderUtils", "stopRecord fail, stop fail(InterruptedException)"
                            + ": " + ie.getMessage());
                }
            // Case 2 falls into default, which only breaks, so the cleanup below runs for every
            // state.
            default:
                break;
        }

        try {
            if (!useBashell) {
                mediaRecorder.reset();
                mediaRecorder.release();
                mediaRecorder = null;
            } else {
                // The AacRecorder is only dropped, not released. State returns to idle here, so
                // a later startRecording still needs a fresh prepareRecord.
                bashellRecorder = null;
                state = 0;
            }
        } catch (RuntimeException e) {
            Log.w("AudioRecorderUtils", "stopRecord fail, reset fail " + e.getMessage());
        }

        return recordTime;
    }

    private void notifyError(int errorCode) {
        if (null != listener) {
            listener.onRecordError(errorCode);
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Returns a level from 1 to volumeRange, and 1 when not recording or on any exception.
     */
    public int getVolume(int volumeRange) {
        int volume = 1;
        if (this.state == 2) {
            try {
                if (!useBashell) {
                    // getMaxAmplitude is at most 32767, so the result stays within 1..volumeRange;
                    // volumeRange 10 and amplitude 16384 give 10 * 16384 / 32768 + 1 = 6.
                    volume = volumeRange * mediaRecorder.getMaxAmplitude() / 32768 + 1;
                } else {
                    if (bashellRecorder != null) {
                        // Peaks are clamped to 2600..3800 and scaled over that 1200-wide window:
                        // with volumeRange 10, a peak of 3200 gives (int)(10 * 600 / 1200) + 1 =
                        // 6, and 3800 gives 11, capped to 10.
                        final double peakRange = 1200.0;
                        final double peakFloor = 2600.0;
                        double peak = bashellRecorder.getPeakLevel();
                        if (peak > peakFloor + peakRange) {
                            peak = peakFloor + peakRange;
                        }
                        if (peak < peakFloor) {
                            peak = peakFloor;
                        }
                        peak = peak - peakFloor;
                        volume = (int) (volumeRange * peak / peakRange) + 1;
                        if (volume > volumeRange) {
                            volume = volumeRange;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return volume;
    }

    /**
     * Emits true once the AacRecorder reports that recording started, or false immediately if
     * none exists; it never completes.
     */
    public Observable<Boolean> awaitRecordStart() {
        // bashellRecorder is read at subscribe time, not when this method runs, so subscribing
        // after stopRecord has dropped the recorder emits false.
        return Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            if (bashellRecorder != null) {
                bashellRecorder.setOnStartListener((AacRecorder.OnStartListener) () -> emitter.onNext(true));
            } else
                emitter.onNext(false);
        });
    }

    /**
     * MediaMetadataRetriever reports duration in milliseconds; any failure, including absent
     * metadata where Integer.valueOf receives null, yields 0.
     */
    public int getFileDuration(File file) {
        int duration = 0;
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(file.getPath());
            duration = Integer.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }
}
