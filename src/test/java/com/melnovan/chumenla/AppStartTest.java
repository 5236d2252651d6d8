/*
 * Checks the launcher against the local backend. The launcher stores the server time in the
 * settings preferences and, since the signature check fails in a test build, finishes without
 * opening another screen. The login-or-register screen is then opened on its own and must stay
 * open.
 */
package com.melnovan.chumenla;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.melnovan.chumenla.cactivity.LoginOrRegisterCActivity;
import com.melnovan.chumenla.cactivity.StartAppCActivity;
import com.melnovan.chumenla.capplication.MyCApplication;

import android.app.Activity;
import android.content.Context;

/** The README's start: the launcher, then the first screen behind the signature check. Writes target/*.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStartTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestSupport.startBackend();
    }

    @Test
    public void launcherClosesOnThisBuildsSignatureAndStoresServerTime() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyCApplication);
        StartAppCActivity start = Robolectric.buildActivity(StartAppCActivity.class).setup().get();
        // 1.5 s of looper runs for the server time reply and the signature check.
        TestSupport.settle(1500);
        TestSupport.savePng(start, "start-launcher");
        assertTrue("the signature check fails on a build here", start.isFinishing());
        // No next Activity was started before the launcher finished.
        assertNull(org.robolectric.Shadows.shadowOf(start).getNextStartedActivity());
        // 0 is the default when no time was stored, so any positive value came from the server.
        long stamp = start.getSharedPreferences("shared_key_setting", Context.MODE_PRIVATE)
                .getLong(com.melnovan.chumenla.capplication.SettingKeys.SERVER_STAMP, 0);
        assertTrue("server time stored", stamp > 0);
    }

    @Test
    public void loginOrRegisterOpens() throws Exception {
        Activity screen = Robolectric.buildActivity(LoginOrRegisterCActivity.class).setup().get();
        // Gives the screen's background work a second before it is drawn.
        TestSupport.settle(1000);
        TestSupport.savePng(screen, "start-login-or-register");
        assertEquals(false, screen.isFinishing());
    }
}
