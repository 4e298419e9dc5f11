package com.garsavel.online_study.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Spoken-English scoring as KaiKouBaoAiETP runs it: AiETP records from the microphone (Robolectric's
 * AudioRecord fed by the test) into the engine stand-in (stubs/jni/AiETPJni), and the result is
 * graded by KaiKouBaoAiETP's rule.
 */
@RunWith(RobolectricTestRunner.class)
public class KaiKouBaoAiETPTest {

    /**
     * Puts the engine's model files where AiETP looks first. AiETP is a singleton that resolves
     * them once per test JVM, so every test that may be the first to reach it calls this before.
     */
    public static void placeModels() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "ansystem/AiETP");
        dir.mkdirs();
        for (String name : new String[] {"ivAiETP_Model.irf", "ivAiETP_TxtFE.irf"}) {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            out.write("model file of the AiETP stand-in; its content is not read".getBytes("UTF-8"));
            out.close();
        }
    }

    /** A microphone: silence for lead ms, a 220 Hz tone for voiced ms, then silence, paced at 10x. */
    public static ShadowAudioRecord.AudioRecordSource speak(final int leadMs, final int voicedMs) {
        ShadowAudioRecord.AudioRecordSource source = new ShadowAudioRecord.AudioRecordSource() {
            long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
                    long ms = sample * 1000 / 44100;
                    int v = ms >= leadMs && ms < leadMs + voicedMs ? (int) (8000 * Math.sin(2 * Math.PI * 220 * sample / 44100)) : 0;
                    data[i] = (byte) v;
                    data[i + 1] = (byte) (v >> 8);
                }
                try {
                    Thread.sleep(size / 88 / 10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        };
        ShadowAudioRecord.setSource(source);
        return source;
    }

    private KaiKouBaoAiETP mEvaluator;
    private final Boolean[] mResult = new Boolean[1];
    private final CountDownLatch mDone = new CountDownLatch(1);

    @Before
    public void setUp() throws IOException {
        placeModels();
        mEvaluator = new KaiKouBaoAiETP(RuntimeEnvironment.getApplication());
        mEvaluator.setmCallback(new KaiKouBaoAiETP.AiETPComplete() {
            @Override
            public void getAiETPReult(Boolean isConpile) {
                mResult[0] = isConpile;
                mDone.countDown();
            }
        });
    }

    @Test
    public void aSentenceSpokenInFullPasses() throws Exception {
        // Three words take 1.2 s; the reader speaks 1.3 s after a short pause and then stops.
        speak(300, 1300);
        mEvaluator.startEvaluat("Good morning, class.");
        assertTrue(mDone.await(20, TimeUnit.SECONDS));
        assertEquals(Boolean.TRUE, mResult[0]);
    }

    @Test
    public void aSentenceSpokenInPartFails() throws Exception {
        // The reader says one word of three: an accuracy of 33.
        speak(300, 400);
        mEvaluator.startEvaluat("Good morning, class.");
        assertTrue(mDone.await(20, TimeUnit.SECONDS));
        assertEquals(Boolean.FALSE, mResult[0]);
    }

    @Test
    public void aFailedMicrophoneReadIsSkipped() throws Exception {
        // The first read gives an error code, then the reader speaks the sentence in full.
        final ShadowAudioRecord.AudioRecordSource voice = speak(300, 1300);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            boolean failed;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                if (!failed) {
                    failed = true;
                    return AudioRecord.ERROR_DEAD_OBJECT;
                }
                return voice.readInByteArray(data, offset, size, blocking);
            }
        });
        mEvaluator.startEvaluat("Good morning, class.");
        assertTrue(mDone.await(20, TimeUnit.SECONDS));
        assertEquals(Boolean.TRUE, mResult[0]);
    }

    @Test
    public void silenceFails() throws Exception {
        // Nobody speaks: the engine gives up after its waiting time and the score is 0.
        speak(0, 0);
        mEvaluator.startEvaluat("Good morning, class.");
        assertTrue(mDone.await(20, TimeUnit.SECONDS));
        assertEquals(Boolean.FALSE, mResult[0]);
    }
}
