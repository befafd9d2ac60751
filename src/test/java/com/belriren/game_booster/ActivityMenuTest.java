/*
 * Verifies the app's entry point. The launcher intent from the package manager resolves to the
 * menu screen, and the menu's two buttons start the single-shot and the continuous ping screens.
 */
package com.belriren.game_booster;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityMenuTest {
    @Test
    public void launcherOpensMenuWhoseButtonsOpenBothPingScreens() {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the app's manifest, so moving the launcher filter to another activity
        // fails this assertion.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(ActivityMenu.class.getName(), launch.getComponent().getClassName());
        ActivityMenu menu = Robolectric.buildActivity(ActivityMenu.class, launch).setup().get();

        menu.findViewById(R.id.b_default).performClick();
        assertEquals(ActivityDefault.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity consumes each recorded intent, so this check sees only the second
        // button's start.
        menu.findViewById(R.id.b_continuous).performClick();
        assertEquals(ActivityContinuous.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
