/*
 * Checks the 我 tab against the seeded server. profile() logs in, switches to that tab and waits
 * until the send-order count is non-empty, which shows the profile has loaded. The staff fields
 * and the two counts are then compared. Logout must start login, empty the saved cookie and finish
 * main.
 */
package com.brivenor.brother.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.brivenor.brother.AppDataManager;
import com.brivenor.brother.R;
import com.brivenor.brother.ServerCase;
import com.brivenor.brother.ui.activity.LoginActivity;
import com.brivenor.brother.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileFragmentTest extends ServerCase {

	/** The main screen with its 我 tab open and the profile loaded. */
	private MainActivity profile() {
		MainActivity main = loggedIn();
		tab(main, R.id.fragment_tabs, 2);
		// Only this field is awaited; the others are read assuming they were filled in the same
		// pass.
		await(() -> text(main, R.id.wo_sendordercount).length() > 0);
		return main;
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void profileShowsTheStaffAndTheirOrderCounts() {
		MainActivity main = profile();
		// The counts are the server's per-staff tallies: four take orders and one send order carry
		// this phone as staffphone.
		String[] expected = {"张三", "13800138000", "东区", "东区加盟店", "4", "1"};
		int[] ids = {R.id.wo_staffname, R.id.wo_staffphone, R.id.wo_servearea, R.id.wo_franchiseename,
				R.id.wo_takeordercount, R.id.wo_sendordercount};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(expected[i], text(main, ids[i]));
		}
	}

	@Test
	public void logoutOpensLoginEmptiesTheCookieAndQuitsMain() {
		MainActivity main = profile();
		main.findViewById(R.id.wo_login_out).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("", AppDataManager.from(main).getCookie());
		assertTrue(main.isFinishing());
		// A login screen started after logout stays open rather than moving on at once.
		assertFalse(Robolectric.buildActivity(LoginActivity.class, next).setup().get().isFinishing());
	}
}
