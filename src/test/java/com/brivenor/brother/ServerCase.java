package com.brivenor.brother;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brivenor.brother.common.TestBrotherApplication;
import com.brivenor.brother.common.util.CommonUtils;
import com.brivenor.brother.ui.activity.LoginActivity;
import com.brivenor.brother.ui.activity.MainActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import staffserver.StaffServer;

/**
 * Runs each test against the staff server stand-in, started on this machine with the seed file.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {
	protected StaffServer server;

	@Before
	public void startServer() throws Exception {
		server = StaffServer.start(seed(), 0);
		System.setProperty("brother.server", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("brother.server");
	}

	protected static String seed() throws Exception {
		return new String(Files.readAllBytes(Paths.get("stubs/staffserver/seed.json")), StandardCharsets.UTF_8);
	}

	/** Runs the main looper until the condition holds, while requests answer on their threads. */
	protected static void await(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** A click that CommonUtils.isFastClick lets through (its clock is the real one here). */
	protected static void click(View view) {
		TestBrotherApplication.reset(CommonUtils.class, "lastClickTime", 0L);
		view.performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Checks the tab at index in the RadioGroup groupId, as a tap does, and lets it switch. */
	protected static void tab(Activity activity, int groupId, int index) {
		((RadioButton) ((RadioGroup) activity.findViewById(groupId)).getChildAt(index)).setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static LoginActivity login(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phone, phone);
		type(login, R.id.password, password);
		click(login.findViewById(R.id.btn_login));
		return login;
	}

	/** Logs in with the seed's first account and opens the main screen as login does. */
	protected static ActivityController<MainActivity> mainScreen() {
		LoginActivity login = login("13800138000", "123456");
		await(login::isFinishing);
		Intent next = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, next).setup();
	}

	protected static MainActivity loggedIn() {
		return mainScreen().get();
	}
}
