package com.brivenor.brother;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.brivenor.brother.ui.activity.LoginActivity;
import com.brivenor.brother.ui.activity.MainActivity;
import com.brivenor.brother.ui.activity.StartActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: the staff server stand-in with the seed file, and the app from its
 * launcher screen under Robolectric. With -Dphone and -Dpassword it logs in on the login screen.
 */
public class StartApp extends ServerCase {
	@Test
	public void start() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("start screen leads to " + shadowOf(start).getNextStartedActivity().getComponent().getShortClassName());
		String phone = System.getProperty("phone");
		if (phone != null) {
			LoginActivity login = login(phone, System.getProperty("password", ""));
			await(() -> login.isFinishing() || toast() != null);
			System.out.println("login: " + toast());
			Intent next = shadowOf(login).getNextStartedActivity();
			if (next != null) {
				MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
				System.out.println("now on the main screen: " + ((TextView) main.findViewById(R.id.title_bar_title)).getText());
			}
		}
	}
}
