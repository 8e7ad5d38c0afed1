package com.brivenor.brother.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.brivenor.brother.R;
import com.brivenor.brother.ServerCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ResetPasswordActivityTest extends ServerCase {

	/** Types the phone on the login screen and opens the screen that the button starts. */
	private static ResetPasswordActivity open(LoginActivity login, int button, String phone) {
		type(login, R.id.phone, phone);
		click(login.findViewById(button));
		return Robolectric.buildActivity(ResetPasswordActivity.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
	}

	private static void submit(ResetPasswordActivity r, String password) {
		type(r, R.id.reset_password, password);
		click(r.findViewById(R.id.reset_submit));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void newPhoneRegistersAndThenLogsIn() {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		ResetPasswordActivity r = open(login.get(), R.id.btn_register, "");
		assertEquals("注册", text(r, R.id.title_bar_title));
		type(r, R.id.reset_phone, "13700137000");
		submit(r, "abcdef");
		await(r::isFinishing);
		assertEquals("注册成功", toast());
		// back on the login screen, the saved account shows
		login.pause().resume();
		assertEquals("137-0013-7000", text(login.get(), R.id.phone));
		assertEquals("abcdef", text(login.get(), R.id.password));
		click(login.get().findViewById(R.id.btn_login));
		await(login.get()::isFinishing);
	}

	@Test
	public void knownPhoneResetsPasswordAndOnlyTheNewOneLogsIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ResetPasswordActivity r = open(login, R.id.forget_password, "13900139000");
		assertEquals("重置密码", text(r, R.id.title_bar_title));
		assertEquals("13900139000", text(r, R.id.reset_phone));
		submit(r, "newpass");
		await(r::isFinishing);
		assertEquals("密码重置成功", toast());
		login("13900139000", "654321");
		await(() -> "账号或密码错误".equals(toast()));
		await(login("13900139000", "newpass")::isFinishing);
	}

	@Test
	public void registerRefusesShortPasswordBeforeSendingAndKnownPhoneByServer() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ResetPasswordActivity r = open(login, R.id.btn_register, "13800138000");
		int shown = ShadowDialog.getShownDialogs().size();
		submit(r, "12345");
		assertEquals("密码长度不能小于6位", toast());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
		submit(r, "123456");
		await(() -> "该手机号已注册".equals(toast()));
		assertFalse(r.isFinishing());
	}
}
