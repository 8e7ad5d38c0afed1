package com.brivenor.brother.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import com.brivenor.brother.AppDataManager;
import com.brivenor.brother.R;
import com.brivenor.brother.ServerCase;
import com.brivenor.brother.common.Md5;
import com.brivenor.brother.common.util.CommonUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends ServerCase {

	private static AppDataManager data() {
		return AppDataManager.from(RuntimeEnvironment.getApplication());
	}

	@Test
	public void loginSavesTheSessionAndOpensMain() {
		LoginActivity login = login("13800138000", "123456");
		await(login::isFinishing);
		assertEquals("登陆成功", toast());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("13800138000", data().getPhone());
		assertTrue(data().getCookie().length() > 0);
		// 已登录时登录页自行关闭
		assertTrue(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheServersReason() {
		LoginActivity login = login("13800138000", "654321");
		await(() -> toast() != null);
		assertEquals("账号或密码错误", toast());
		assertTrue(!login.isFinishing() && data().getCookie().isEmpty());
	}

	@Test
	public void inputIsFormattedAndCheckedBeforeAnyRequest() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.phone, "13800138000");
		assertEquals("138-0013-8000", ((EditText) login.findViewById(R.id.phone)).getText().toString());
		String[][] cases = {{"", "123456", "请输入账号"}, {"1*2", "123456", "账号必须是手机号"},
				{"13800138000", "", "请输入密码"}, {"13800138000", "12345", "密码长度不能小于6位"}};
		for (String[] c : cases) {
			type(login, R.id.phone, c[0]);
			type(login, R.id.password, c[1]);
			assertEquals(login.getColor(!c[0].isEmpty() && c[1].length() > 5 ? R.color.button_active : R.color.button_inactive),
					((ColorDrawable) login.findViewById(R.id.btn_login).getBackground()).getColor());
			click(login.findViewById(R.id.btn_login));
			assertEquals(c[2], toast());
		}
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void sessionRefusedByServerLeadsBackToLogin() {
		data().setCookie("expired");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		await(main::isFinishing);
		assertEquals("", data().getCookie());
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("请重新登录", toast());
	}

	@Test
	public void failedConnectionAndAPageThatIsNotJsonAreReported() throws Exception {
		server.stop();
		login("13800138000", "123456");
		await(() -> toast() != null);
		assertEquals("网站连接失败", toast());

		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", exchange -> {
			byte[] body = "<h1>500 Internal Server Error</h1>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(500, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		page.start();
		System.setProperty("brother.server", "http://127.0.0.1:" + page.getAddress().getPort() + "/");
		login("13800138000", "123456");
		await(() -> "<h1>500 Internal Server Error</h1>".equals(toast()));
		page.stop(0);
	}

	@Test
	public void secretKeyDigestsUtf8Bytes() throws Exception {
		assertEquals(CommonUtils.md5("13800密码abc138000"), Md5.digestMiddle("13800138000", "密码abc"));
	}
}
