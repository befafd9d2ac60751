/*
 * Tests the single-shot ping screen in three areas: how the background task parses system ping
 * output, that a tap starts only one ping while another is pending, and how each result is shown.
 * The overridden AsyncTask executor captures pings, so a test decides when the work runs and then
 * idles the main looper to deliver the result.
 */
package com.belriren.game_booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityDefaultTest {
    /** Each ping the screen starts; a test runs its background work on demand. */
    private final List<Runnable> pings = new ArrayList<>();
    private ActivityDefault activity;

    @Before
    public void setUp() {
        // Set before the activity is built, so taps queue work instead of running it.
        ShadowPausedAsyncTask.overrideExecutor(pings::add);
        activity = Robolectric.buildActivity(ActivityDefault.class).setup().get();
    }

    @Test
    public void doPingReadsLatencyFromSystemPing() {
        // Calls doInBackground directly on the test thread, so this needs a working ping on the
        // machine running the tests.
        ActivityDefault.DoPing doPing = new ActivityDefault.DoPing(activity);
        assertTrue(Double.parseDouble(doPing.doInBackground("localhost")) >= 0);
        // The reserved .invalid domain never resolves, so the task reports the failure as "error"
        // instead of a number.
        assertEquals("error", doPing.doInBackground("no-such-host.invalid"));
    }

    @Test
    public void tapPingsOnceAtATime() {
        View loading = activity.findViewById(R.id.pb_loading);
        activity.findViewById(R.id.b_ping).performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());
        // A second tap while the first ping is still queued starts nothing new.
        activity.findViewById(R.id.b_ping).performClick();
        assertEquals(1, pings.size());

        // Runs the captured work, then idles the looper so the posted result hides the loading
        // view.
        pings.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, loading.getVisibility());
    }

    @Test
    public void resultShowsColourBandToastOrDialog() {
        TextView ping = activity.findViewById(R.id.tv_ping);
        TextView ms = activity.findViewById(R.id.tv_ms);
        CardView band = activity.findViewById(R.id.cv_bg);
        // One sample per band: 50 gives green, 150 gives yellow and 250 gives red. Each colour
        // must match on the number, the ms label and the card background.
        String[] results = {"50", "150", "250"};
        int[] colors = {R.color.green, R.color.yellow, R.color.red};
        for (int i = 0; i < results.length; i++) {
            activity.onResultPing(results[i]);
            int color = ContextCompat.getColor(activity, colors[i]);
            assertEquals(results[i], ping.getText().toString());
            assertEquals(color, ping.getCurrentTextColor());
            assertEquals(color, ms.getCurrentTextColor());
            assertEquals(color, band.getCardBackgroundColor().getDefaultColor());
        }

        // A time-out is reported by a toast with fixed text.
        activity.onResultPing("rto");
        assertEquals("Request time out", ShadowToast.getTextOfLatestToast());

        activity.onResultPing("error");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title view comes from AppCompat's alert layout, so it is looked up by that library's
        // id.
        assertEquals(activity.getString(R.string.network_error),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.network_error_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** Runs only in the build's no-ping execution, where ping is not on PATH. */
    @Test
    public void pingMissingShowsNetworkError() {
        activity.findViewById(R.id.b_ping).performClick();
        // Running the work without ping present must still end in the network error dialog once
        // idling delivers the result.
        pings.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
