/*
 * Checks which screen Splash starts: ChooseSchool when no school is stored, Login when
 * "layoutSchoolInfo" holds one, and none after back. No AppProcess rule is used here, so there is
 * no server and no static state is reset.
 */
package com.solranor.sophiaPadrao.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.Host;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void opensChooseSchoolWithoutAStoredSchool() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // nextStarted gives the intent Splash issued, and only its target class is checked.
        Intent next = Host.nextStarted(splash);
        assertEquals(ChooseSchool.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void opensLoginWhenASchoolIsStored() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("layoutSchoolInfo", Context.MODE_PRIVATE).edit()
                .putString("info", "{\"info\":{\"url\":{\"serialNumber\":\"6000\"}}}").commit();
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Intent next = Host.nextStarted(splash);
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backOnTheSplashOpensNoScreen() {
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        splash.get().onBackPressed();
        // After back, the activity is torn down completely; 2000 ms with no started activity shows
        // that no delayed start fires after it is gone.
        splash.pause().stop().destroy();
        assertFalse(Host.waitFor(() -> shadowOf(splash.get()).getNextStartedActivity() != null, 2000));
    }
}
