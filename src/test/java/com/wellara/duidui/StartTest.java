/*
 * Checks where the launcher activity sends the user. With no session it stays on the login screen.
 * After signIn has stored a session, it starts MainActivity and finishes itself at once.
 */
package com.wellara.duidui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends AppTest {

    @Test
    public void launcherWithoutSessionShowsLogin() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        assertNotNull(controller.get().findViewById(R.id.login));
        // Without a session the login screen must stay open.
        assertTrue(!controller.get().isFinishing());
    }

    @Test
    public void storedSessionGoesStraightToMain() throws Exception {
        signIn("wx-start");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // Built with the intent LoginActivity started, then settled. The nick read afterwards
        // equals the name passed to signIn.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        assertEquals("wx-start", DuiduiApplication.getInstance().getUserInfo().nick);
    }
}
