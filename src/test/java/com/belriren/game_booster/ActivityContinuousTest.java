/*
 * Checks the repeating ping screen under Robolectric. Background pings are captured instead of
 * run, and the main looper's virtual clock is moved forward to see when the next ping gets
 * scheduled. A numeric result queues another ping two seconds later. Stopping, destroying, a
 * time-out or an error result ends the cycle.
 */
package com.belriren.game_booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ActivityContinuousTest {
    /** Each ping the screen starts; none runs, so pb_loading stays shown once one starts. */
    private final List<Runnable> pings = new ArrayList<>();
    /**
     * Kept so a test can drive the screen through pause, stop and destroy.
     */
    private ActivityController<ActivityContinuous> controller;
    private ActivityContinuous activity;
    private Button button;

    @Before
    public void setUp() {
        // Installed before the activity is built, so every ping the screen starts is recorded in
        // pings.
        ShadowPausedAsyncTask.overrideExecutor(pings::add);
        controller = Robolectric.buildActivity(ActivityContinuous.class).setup();
        activity = controller.get();
        button = activity.findViewById(R.id.b_ping);
    }

    /**
     * Moves the paused main looper's clock forward and runs each delayed post that falls due in
     * that span. For example, 1999 ms runs nothing that is scheduled at 2000 ms.
     */
    private void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void numericResultPingsAgainAfterTwoSecondsUntilStopped() {
        View loading = activity.findViewById(R.id.pb_loading);
        button.performClick();
        assertEquals("STOP PING", button.getText().toString());
        assertEquals(1, pings.size());

        activity.onResultPing("20");
        // One millisecond short of the delay, the next ping has not started, so the loading view
        // is still hidden.
        advance(1999);
        assertEquals(View.INVISIBLE, loading.getVisibility());
        advance(1);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(2, pings.size());

        activity.onResultPing("20");
        // Stopping right after a numeric result must cancel the ping already scheduled two seconds
        // on, so the count stays at two.
        button.performClick();
        assertEquals("START PING", button.getText().toString());
        advance(2000);
        assertEquals(View.INVISIBLE, loading.getVisibility());
        assertEquals(2, pings.size());
    }

    @Test
    public void timeOutOrErrorEndsTheCycle() {
        button.performClick();
        activity.onResultPing("rto");
        advance(2000);
        activity.onResultPing("error");
        advance(2000);
        // Neither "rto" nor "error" schedules a follow-up, so only the ping from the tap exists.
        assertEquals(1, pings.size());
    }

    @Test
    public void destroyDropsThePendingPing() {
        button.performClick();
        activity.onResultPing("20");
        // The screen is destroyed while a follow-up is pending, and that ping must not fire
        // afterwards.
        controller.pause().stop().destroy();
        advance(2000);
        assertEquals(1, pings.size());
    }

    /** Runs only in the build's no-ping execution, where ping is not on PATH. */
    @Test
    public void pingMissingShowsNetworkErrorAndEndsTheCycle() {
        button.performClick();
        // Runs the captured background work. Its result is posted to the main looper, and advance
        // then delivers it along with any follow-up it would schedule.
        pings.get(0).run();
        advance(2000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, pings.size());
    }
}
