/*
 * One shared instance, reached through getPlayer, builds each tone as 16-bit mono PCM at 44100 Hz
 * and streams it into a new AudioTrack opened for every message. It then waits until the track's
 * playback head has caught up with the frames written, and only then stops and releases the track.
 * writeByte turns one byte into two tones, and writeTone makes the samples and does the blocking
 * write. Interrupting the caller ends the message early, and the finally block still frees the
 * track.
 */
package com.melsatra.android.common;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Plays a message as a row of tones so that a device listening in configuration mode can pick it
 * up. The message's UTF-8 bytes are sent as 4-bit symbols, high half first, one tone per symbol:
 * a start tone, the length byte, the message bytes, a checksum byte (sum of the message bytes,
 * mod 256), then an end tone.
 */
public class RSEncodePlayer {

    private static final String TAG = "RSEncodePlayer";

    private static final int SAMPLE_RATE = 44100;
    /** Milliseconds per symbol tone; a short silence follows each tone. */
    private static final int SYMBOL_MS = 40;
    private static final int GAP_MS = 10;
    private static final int MARK_MS = 200;
    /** Symbol n (0-15) is played at BASE_FREQ + n * STEP_FREQ hertz. */
    private static final int BASE_FREQ = 2000;
    private static final int STEP_FREQ = 200;
    private static final int START_FREQ = 1500;
    private static final int END_FREQ = 5500;

    private static RSEncodePlayer player;

    private RSEncodePlayer() {
    }

    public static synchronized RSEncodePlayer getPlayer() {
        if (player == null) {
            player = new RSEncodePlayer();
        }
        return player;
    }

    /**
     * Plays the message and returns when it has been played, or at once when the calling thread
     * is interrupted (AsyncTask.cancel(true)). One message plays at a time.
     */
    public synchronized void play(String message) {
        byte[] data;
        try {
            data = message.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is refused, the platform's default charset encodes the message instead.
            data = message.getBytes();
        }
        int minBuf = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // SAMPLE_RATE * 2 / 5 is 17640 bytes. At two bytes per mono frame that is 8820 frames, or
        // 0.2 s of sound, so the buffer is never smaller than that even when the platform minimum
        // is smaller.
        int bufSize = Math.max(minBuf, SAMPLE_RATE * 2 / 5);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufSize, AudioTrack.MODE_STREAM);
        // Counts frames, not bytes, because the playback head position that the wait loop compares
        // it with is counted in frames.
        long written = 0;
        try {
            track.play();
            written += writeTone(track, START_FREQ, MARK_MS);
            int sum = 0;
            written += writeByte(track, data.length & 0xff);
            for (byte b : data) {
                // An interrupt returns before the checksum and end tone are sent. The finally
                // block still stops and releases the track.
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                written += writeByte(track, b & 0xff);
                sum += b & 0xff;
            }
            written += writeByte(track, sum & 0xff);
            written += writeTone(track, END_FREQ, MARK_MS);
            // Waits until the written samples have been played, at most for their duration plus
            // the buffer, in case the output does not report its position.
            long deadline = System.currentTimeMillis() + written * 1000 / SAMPLE_RATE + 500;
            // The head position is an int, so it is masked to an unsigned value before comparison.
            // A 10-byte message writes 9261 + 12 * 4410 + 9261 = 71442 frames, which gives a
            // deadline of 1620 ms + 500 ms.
            while ((track.getPlaybackHeadPosition() & 0xffffffffL) < written
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            // Sets the interrupt flag again after sleep cleared it, so the caller can still see
            // that it was cancelled.
            Thread.currentThread().interrupt();
        } finally {
            try {
                track.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "stop: " + e);
            }
            track.release();
        }
    }

    private int writeByte(AudioTrack track, int b) {
        // Byte 0xA5, for example, plays 2000 + 10 * 200 = 4000 Hz and then 2000 + 5 * 200 = 3000
        // Hz. Symbols span 2000 to 5000 Hz, so neither START_FREQ nor END_FREQ can be taken for a
        // symbol.
        return writeTone(track, BASE_FREQ + (b >> 4) * STEP_FREQ, SYMBOL_MS)
                + writeTone(track, BASE_FREQ + (b & 0x0f) * STEP_FREQ, SYMBOL_MS);
    }

    /**
     * Writes one tone and its trailing silence; returns the number of samples (frames) written.
     */
    private int writeTone(AudioTrack track, int freq, int ms) {
        // For a 40 ms symbol, n = 1764 tone samples, and the 10 ms gap adds 441 samples of zeros.
        // The array starts zeroed, so the gap needs no loop.
        int n = SAMPLE_RATE * ms / 1000;
        int gap = SAMPLE_RATE * GAP_MS / 1000;
        // 16-bit little-endian PCM, two bytes per sample.
        byte[] samples = new byte[(n + gap) * 2];
        // A short fade at both ends keeps the tone edges from clicking.
        int fade = n / 10;
        // fade is n / 10, which is 176 samples for a symbol. The amplitude ramps from 0 up to 0.8
        // and back down to exactly 0 at sample n - 1.
        for (int i = 0; i < n; i++) {
            double amp = 0.8;
            if (i < fade) {
                amp = amp * i / fade;
            } else if (i >= n - fade) {
                amp = amp * (n - 1 - i) / fade;
            }
            short v = (short) (amp * Short.MAX_VALUE * Math.sin(2 * Math.PI * freq * i / SAMPLE_RATE));
            samples[2 * i] = (byte) v;
            samples[2 * i + 1] = (byte) (v >> 8);
        }
        int off = 0;
        // write may take fewer bytes than offered, so the loop goes on from the offset it reached.
        // It stops on an interrupt or when write returns zero or an error code.
        while (off < samples.length && !Thread.currentThread().isInterrupted()) {
            int r = track.write(samples, off, samples.length - off);
            if (r <= 0) {
                break;
            }
            off += r;
        }
        // Returns only the frames actually handed to the track, so an early stop leaves the wait
        // deadline matching what was really queued.
        return off / 2;
    }
}
