// Stand-in for the bashell AAC voice recorder (com.sinaapp.bashell, a device): it captures no
// sound, but writes a silent AAC (ADTS) clip as long as the recording to the given path.
package com.sinaapp.bashell;

import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AacRecorder {
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    /**
     * One mono AAC-LC raw data block of silence: a single channel element with max_sfb 0 and no
     * tools, then the END element.
     */
    private static final byte[] SILENT_BLOCK = {(byte) 0x00, (byte) 0xC8, (byte) 0x00, (byte) 0x07};

    private final String path;
    private int sampleRate = 8000;
    private OnStopListener onStopListener;
    private OnStartListener onStartListener;
    private OutputStream out;
    private long startTime;
    private boolean recording;

    public interface OnStopListener {
        void onStop();
    }

    public interface OnStartListener {
        void onStart();
    }

    public AacRecorder(String path) {
        this.path = path;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setOnStopListener(OnStopListener listener) {
        onStopListener = listener;
    }

    /**
     * A listener set while recording is told at once.
     */
    public synchronized void setOnStartListener(OnStartListener listener) {
        onStartListener = listener;
        if (recording && listener != null) {
            listener.onStart();
        }
    }

    /**
     * Opens the file; throws a RuntimeException when it can't be written.
     */
    public synchronized void start() {
        try {
            out = new FileOutputStream(path);
        } catch (IOException e) {
            throw new RuntimeException("cannot record to " + path, e);
        }
        startTime = SystemClock.elapsedRealtime();
        recording = true;
        if (onStartListener != null) {
            onStartListener.onStart();
        }
    }

    /**
     * Writes one silent frame per 1024 samples of the recorded time (at least one), closes the
     * file and tells the stop listener on the calling thread.
     */
    public void stop() {
        synchronized (this) {
            if (!recording) return;
            recording = false;
            long frames = Math.max(1, (SystemClock.elapsedRealtime() - startTime) * sampleRate / 1000 / 1024);
            try {
                byte[] frame = frame();
                for (long i = 0; i < frames; i++) {
                    out.write(frame);
                }
                out.close();
            } catch (IOException e) {
                throw new RuntimeException("cannot record to " + path, e);
            }
        }
        if (onStopListener != null) {
            onStopListener.onStop();
        }
    }

    /**
     * The input's peak level; the clip is silent, so 0.
     */
    public double getPeakLevel() {
        return 0;
    }

    /**
     * A 7-byte ADTS header (MPEG-4 AAC-LC, mono, no CRC) followed by the silent block.
     */
    private byte[] frame() {
        int rateIndex = 11;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == sampleRate) rateIndex = i;
        }
        int length = 7 + SILENT_BLOCK.length;
        byte[] frame = new byte[length];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        frame[2] = (byte) ((1 << 6) | (rateIndex << 2));
        frame[3] = (byte) ((1 << 6) | (length >> 11));
        frame[4] = (byte) ((length >> 3) & 0xFF);
        frame[5] = (byte) (((length & 0x7) << 5) | 0x1F);
        frame[6] = (byte) 0xFC;
        System.arraycopy(SILENT_BLOCK, 0, frame, 7, SILENT_BLOCK.length);
        return frame;
    }
}
