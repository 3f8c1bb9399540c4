/*
 * Robolectric tests of what MainActivity does at start. With a stored user it shows the
 * vehicle-entry screen. With no user it hands over to the login screen and closes itself.
 */
package com.yc.parkcharge2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signedInUserSeesParkEntry() {
        // startMain stores a signed-in user before the activity is built, so the check
        // MainActivity makes during setup finds a session.
        MainActivity activity = TestSupport.startMain();
        assertEquals("车辆入场", TestSupport.text(activity, R.id.toolbar_title));
        assertTrue(TestSupport.shown(activity, R.id.btSave));
        assertTrue(TestSupport.shown(activity, R.id.carNo));
        // plain entry has no space row
        assertFalse(TestSupport.shown(activity, R.id.layout_space));
    }

    @Test
    public void nobodySignedInGoesToLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is the intent MainActivity started during setup(). If nothing was started it is
        // null, and the next line fails with a NullPointerException rather than an assertion.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
