package com.solnovik.engine.handwrite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The handwriting pad as the exam's stroke item builds it (ExamStrokeViewRoot: a HandleWriteView
 * of the lattice's size): strokes written on it are recognised one second after the last finger-up
 * by the recognizer stand-in (stubs/jni/SolnovikHandleWriteJNI) with the model asset
 * handwrite/aiwrite.mp3, and the candidates reach the callback, the written character first.
 */
@RunWith(RobolectricTestRunner.class)
public class HandleWriteViewTest {
    private final List<List<String>> mResults = new ArrayList<List<String>>();

    /**
     * One stroke: down at the first point, then along the lines through the rest in moves that,
     * as a touch screen batches them, each carry two earlier samples; up at the last point.
     */
    private static void stroke(HandleWriteView pad, float... xy) {
        long t = SystemClock.uptimeMillis();
        pad.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        MotionEvent move = null;
        int samples = 0;
        for (int i = 2; i < xy.length; i += 2) {
            for (int s = 1; s <= 24; s++) {
                float x = xy[i - 2] + (xy[i] - xy[i - 2]) * s / 24, y = xy[i - 1] + (xy[i + 1] - xy[i - 1]) * s / 24;
                if (move == null) {
                    move = MotionEvent.obtain(t, t + ++samples, MotionEvent.ACTION_MOVE, x, y, 0);
                } else {
                    move.addBatch(t + ++samples, x, y, 1, 1, 0);
                }
                if (move.getHistorySize() == 2) {
                    pad.onTouchEvent(move);
                    move = null;
                }
            }
        }
        pad.onTouchEvent(MotionEvent.obtain(t, t + samples, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    private static void rest(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void writtenCharactersAreRecognisedAfterThePenRests() {
        HandleWriteView pad = new HandleWriteView(RuntimeEnvironment.getApplication(), 300, 300);
        pad.layout(0, 0, 300, 300);
        pad.setHandleWriteGetStrCallBack(new HandleWriteGetStrCallBack() {
            @Override
            public void getStrCallBack(List<String> list) {
                mResults.add(list);
            }
        });

        // 十, with a pause shorter than a second between its strokes: still one character.
        stroke(pad, 40, 140, 260, 145);
        rest(500);
        assertTrue(mResults.isEmpty());
        stroke(pad, 150, 30, 155, 270);
        rest(1000);
        assertEquals(1, mResults.size());
        assertEquals("十", mResults.get(0).get(0));
        assertTrue(mResults.get(0).size() > 1);

        // The next character starts from a clear pad: 口.
        stroke(pad, 60, 60, 62, 240);
        stroke(pad, 60, 60, 240, 62, 238, 240);
        stroke(pad, 62, 240, 238, 240);
        rest(1000);
        assertEquals(2, mResults.size());
        assertEquals("口", mResults.get(1).get(0));
    }
}
