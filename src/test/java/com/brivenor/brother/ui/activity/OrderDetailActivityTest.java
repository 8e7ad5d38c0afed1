package com.brivenor.brother.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivenor.brother.R;
import com.brivenor.brother.ServerCase;
import com.brivenor.brother.common.HttpCallback;
import com.brivenor.brother.common.HttpRequest;
import com.brivenor.brother.common.util.CommonUtils;
import com.lqc.qrcode.scan.QrCodeScanner;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class OrderDetailActivityTest extends ServerCase {

	/** Logs in, then opens the detail with the intent a list row gives. */
	private OrderDetailActivity open(String idKey, String id, int type) {
		await(login("13800138000", "123456")::isFinishing);
		Intent row = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
				.putExtra(idKey, id).putExtra("type", type);
		OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, row).setup().get();
		await(() -> text(d, R.id.detail_name).length() > 0);
		return d;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	/** The order as the server holds it now. */
	private JSONObject order(String idKey, String id) throws Exception {
		String[] res = new String[1];
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("cookie", com.brivenor.brother.AppDataManager.from(RuntimeEnvironment.getApplication()).getCookie());
		p.put(idKey, id);
		new HttpRequest().postRequest(new HttpCallback() {
			public void onSuccess(String key, String result) {
				res[0] = result;
			}

			public void onError(String key, int errcode, String errmsg) {
				res[0] = "{\"error\":\"" + errmsg + "\"}";
			}
		}, idKey.startsWith("take") ? "takeorderinfo" : "sendorderinfo", p);
		await(() -> res[0] != null);
		return new JSONObject(res[0]);
	}

	/** The detail closed after a confirmation, and the server holds the order as delivered with this number. */
	private void confirmed(OrderDetailActivity d, String idKey, String id, String expressnum) throws Exception {
		await(d::isFinishing);
		assertEquals("确认订单成功", toast());
		JSONObject o = order(idKey, id);
		assertEquals(1, o.getInt("state"));
		assertEquals(expressnum, o.getString("expressnum"));
	}

	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getData().toString();
	}

	@Test
	public void takeOrderToAcceptShowsItsFieldsAndDialsAndTexts() {
		OrderDetailActivity d = open("takeorderid", "1001", 0);
		assertEquals("待接单", text(d, R.id.title_bar_title));
		assertEquals("顺丰速运", text(d, R.id.detail_company));
		assertEquals("王小明", text(d, R.id.detail_name));
		assertEquals("华南理工大学 东区12栋 305", text(d, R.id.detail_address));
		assertEquals("预约派送时间：今天 18:00-19:00", text(d, R.id.detail_taketime));
		assertEquals("下单时间：" + CommonUtils.formatDate(1765000000000L), text(d, R.id.detail_ordertime));
		assertEquals("  放门口即可", text(d, R.id.detail_attention));
		assertFalse(shown(d, R.id.detail_finishtime) || shown(d, R.id.detail_expressnum));
		assertEquals("确认接单", text(d, R.id.detail_saoyisao));
		assertEquals("拒绝", text(d, R.id.title_right_btn));

		click(d.findViewById(R.id.detail_phone_call));
		assertEquals("tel:13712345601", started(d));
		assertTrue(shown(d, R.id.detail_cellphone_call));
		click(d.findViewById(R.id.detail_cellphone_call));
		assertEquals("tel:661234", started(d));
		click(d.findViewById(R.id.detail_phone_msg));
		Intent sms = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13712345601", sms.getData().toString());
	}

	@Test
	public void finishedSendOrderShowsItsCompletionTime() {
		OrderDetailActivity d = open("sendorderid", "2003", 6);
		assertEquals("已完成", text(d, R.id.title_bar_title));
		assertEquals("韵达快递", text(d, R.id.detail_company));
		assertEquals("  文件", text(d, R.id.detail_attention));
		assertEquals("完成时间：" + CommonUtils.formatDate(1764930000000L), text(d, R.id.detail_finishtime));
		assertTrue(shown(d, R.id.detail_finishtime));
		assertFalse(shown(d, R.id.detail_expressnum) || shown(d, R.id.detail_saoyisao)
				|| shown(d, R.id.title_right_btn) || shown(d, R.id.detail_cellphone_call));
	}

	@Test
	public void cancelledOrderOfAnUnknownCompanyLeavesTheCompanyAsLaidOut() {
		OrderDetailActivity d = open("takeorderid", "1006", 3);
		assertEquals("已取消", text(d, R.id.title_bar_title));
		assertEquals("", text(d, R.id.detail_company));
		assertFalse(shown(d, R.id.detail_saoyisao) || shown(d, R.id.detail_taketime));
	}

	@Test
	public void acceptTakesTheOrderAndAServerRefusalKeepsTheDetail() throws Exception {
		OrderDetailActivity d = open("takeorderid", "1002", 0);
		click(d.findViewById(R.id.detail_saoyisao));
		await(d::isFinishing);
		assertEquals("确认接单成功", toast());
		assertEquals(4, order("takeorderid", "1002").getInt("state"));

		OrderDetailActivity taken = open("takeorderid", "1003", 0);
		click(taken.findViewById(R.id.detail_saoyisao));
		await(() -> "订单状态不允许此操作".equals(toast()));
		assertFalse(taken.isFinishing());
	}

	@Test
	public void scanConfirmsWithTheScannedCode() throws Exception {
		OrderDetailActivity d = open("sendorderid", "2001", 5);
		QrCodeScanner.showCode("ZT5550001");
		click(d.findViewById(R.id.detail_saoyisao));
		confirmed(d, "sendorderid", "2001", "ZT5550001");
	}

	@Test
	public void typedNumberConfirmsAndAnEmptyOneSendsNothing() throws Exception {
		OrderDetailActivity d = open("takeorderid", "1003", 4);
		View sure = d.findViewById(R.id.detail_sureinput_ordernumber);
		assertTrue(sure.isShown());
		click(sure);
		assertEquals("请先输入订单号！", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		type(d, R.id.detail_ordernumber, "ZT9990003");
		click(sure);
		confirmed(d, "takeorderid", "1003", "ZT9990003");
	}

	@Test
	public void refusalWithAReasonCancelsTheOrderAndClosesTheDetail() throws Exception {
		OrderDetailActivity d = open("takeorderid", "1001", 0);
		click(d.findViewById(R.id.title_right_btn));
		IntentForResult next = shadowOf(d).getNextStartedActivityForResult();
		RefusedActivity r = Robolectric.buildActivity(RefusedActivity.class, next.intent).setup().get();
		assertEquals("拒绝订单", text(r, R.id.title_bar_title));

		click(r.findViewById(R.id.refused_submit));
		assertEquals("请输入拒绝理由", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		type(r, R.id.refused_reason, "地址不在服务区");
		click(r.findViewById(R.id.refused_submit));
		await(r::isFinishing);
		assertEquals("拒绝订单成功", toast());
		assertEquals(5, shadowOf(r).getResultCode());
		shadowOf(d).receiveResult(next.intent, 5, null);
		assertTrue(d.isFinishing());
		assertEquals(3, order("takeorderid", "1001").getInt("state"));
	}
}
