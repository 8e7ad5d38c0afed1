/*
 * Checks where the launch screen leads. The screen is built, then the main looper's clock is moved
 * two seconds on. After that it must be finishing, and the screen it started tells where it went.
 * Without a saved cookie that is login. With one it is main, whose three tab labels and title are
 * checked. The last test reads the process-kill flag left by the application's start-up.
 */
package com.brivenor.brother.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivenor.brother.AppDataManager;
import com.brivenor.brother.R;
import com.brivenor.brother.ServerCase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

public class StartActivityTest extends ServerCase {

	private Intent start() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Runs the tasks posted for up to two seconds ahead, so the move to the next screen has
		// happened before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(start.isFinishing());
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void withoutSessionStartLeadsToLogin() {
		assertEquals(LoginActivity.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void withSavedCookieStartLeadsToMainWithItsTabs() {
		// The cookie is one the server never issued, so main must be chosen from the saved value
		// alone.
		AppDataManager.from(RuntimeEnvironment.getApplication()).setCookie("saved");
		Intent next = start();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		RadioGroup tabs = main.findViewById(R.id.fragment_tabs);
		String[] titles = {"代拿订单", "寄件订单", "我"};
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((RadioButton) tabs.getChildAt(i)).getText().toString());
		}
		assertEquals("代拿订单", ((TextView) main.findViewById(R.id.title_bar_title)).getText().toString());
	}

	@Test
	public void signatureCheckEndsTheProcessForAnotherCertificate() {
		// The application's onCreate ran the check with the tests' own certificate.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
