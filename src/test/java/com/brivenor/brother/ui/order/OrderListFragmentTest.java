/*
 * Exercises the order lists inside main's two order tabs against the seeded server. It covers row
 * text and buttons by state, accepting an order, and scan-confirming, including a reload while a
 * scan is open. It also covers pull-to-refresh and a failed refresh, rebuilding by the system,
 * cleanup on destroy, opening an order's detail, the title and search type per tab, double back to
 * quit, and JsonParser. list finds the sub-tab's OrderListFragment in whichever tab fragment fills
 * fragment_content and waits for the expected row count. row, text and id read rows, and
 * detailAccepts changes an order on the server behind the list's back. drag sends one touch
 * gesture.
 */
package com.brivenor.brother.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivenor.brother.AppDataManager;
import com.brivenor.brother.R;
import com.brivenor.brother.ServerCase;
import com.brivenor.brother.common.util.CommonUtils;
import com.brivenor.brother.common.util.JsonParser;
import com.brivenor.brother.ui.activity.MainActivity;
import com.brivenor.brother.ui.activity.OrderDetailActivity;
import com.lqc.qrcode.scan.QrCodeScanner;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

public class OrderListFragmentTest extends ServerCase {
	/**
	 * Set by each test before list, row or detailAccepts run; those helpers read it, so it must be
	 * assigned first.
	 */
	private MainActivity main;

	/** The list of a sub-tab of the main tab shown now, once it has loaded. */
	private OrderListFragment list(int subTab, int size) {
		Object tabs = main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
		// The current tab must be a TakeHelpFragment or a SendHelpFragment; any other fragment
		// there makes the cast throw.
		List fragments = tabs instanceof TakeHelpFragment ? ((TakeHelpFragment) tabs).fragments : ((SendHelpFragment) tabs).fragments;
		OrderListFragment list = (OrderListFragment) fragments.get(subTab);
		// Waits for both the view and exactly size orders, so the caller states how many rows the
		// server holds in that state; for example, list(0, 2) expects two waiting take orders.
		await(() -> list.getView() != null && list.orders.size() == size);
		return list;
	}

	private static View row(OrderListFragment list, int position) {
		ListView listView = list.getView().findViewById(R.id.listview);
		// A null recycled view forces a fresh row built from the adapter's current data.
		return listView.getAdapter().getView(position, null, listView);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String id(OrderListFragment list, int position) {
		HashMap order = (HashMap) list.orders.get(position);
		// Take orders carry takeorderid and send orders sendorderid; a map with neither gives
		// null.
		return (String) (order.containsKey("takeorderid") ? order.get("takeorderid") : order.get("sendorderid"));
	}

	private void detailAccepts(String takeorderid) {
		// Type 0 is the extra the list itself gives a waiting take order's detail, as
		// tappingARowOpensItsDetail checks.
		Intent intent = new Intent(main, OrderDetailActivity.class).putExtra("takeorderid", takeorderid).putExtra("type", 0);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		// The scan button is tapped only after the detail has filled in the name.
		await(() -> text(detail.getWindow().getDecorView(), R.id.detail_name).length() > 0);
		click(detail.findViewById(R.id.detail_saoyisao));
		// Returns only once the detail screen finishes; if it stays open, await keeps waiting.
		await(detail::isFinishing);
	}

	private static int margin(View header) {
		return ((LinearLayout.LayoutParams) header.getLayoutParams()).topMargin;
	}

	/** A finger put down, moved by dy (a first small step lets the view take the gesture) and lifted. */
	private static void drag(View view, int dy) {
		// The second point is a tenth of the way. For dy 40 the finger goes 100, 104, 140, 140;
		// for dy -300 it goes 100, 70, -200, -200, since integer division truncates toward zero.
		int[] ys = {100, 100 + dy / 10, 100 + dy, 100 + dy};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++) {
			// downTime and eventTime are 0 and x stays at 10; only the action and y change between
			// events.
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 10, ys[i], 0));
		}
	}

	@Test
	public void listsShowTheirRowsAndButtonsByType() {
		main = loggedIn();
		View row = row(list(0, 2), 0);
		assertEquals("顺丰速运", text(row, R.id.item_company));
		assertEquals("王小明", text(row, R.id.item_name));
		assertEquals("华南理工大学 东区12栋 305", text(row, R.id.item_address));
		// The expected time goes through CommonUtils.formatDate, so it matches whatever zone and
		// format the app uses.
		assertEquals("下单时间  " + CommonUtils.formatDate(1765000000000L), text(row, R.id.item_ordertime));
		assertEquals("预约时间  今天 18:00-19:00", text(row, R.id.item_taketime));
		assertEquals("待接单", text(row, R.id.item_state));
		assertEquals("确认接单", text(row, R.id.item_right_btn));

		// Sub-tab 2 holds 派送中 orders, whose button dials the customer instead of accepting.
		tab(main, R.id.takehelp_tabs, 2);
		row = row(list(2, 1), 0);
		assertEquals("派送中", text(row, R.id.item_state));
		click(row.findViewById(R.id.item_right_btn));
		assertEquals("tel:13712345604", shadowOf(main).getNextStartedActivity().getData().toString());

		tab(main, R.id.takehelp_tabs, 4);
		row = row(list(4, 1), 0);
		// The row shows an empty company text, and a cancelled order gets no button at all.
		assertEquals("", text(row, R.id.item_company));
		assertEquals("已取消", text(row, R.id.item_state));
		assertEquals(View.GONE, row.findViewById(R.id.item_right_btn).getVisibility());

		tab(main, R.id.fragment_tabs, 1);
		tab(main, R.id.sendhelp_tabs, 1);
		// Send sub-tab 1 holds a completed order: its time row reads 完成时间 and it has no button.
		row = row(list(1, 1), 0);
		assertEquals("完成时间  " + CommonUtils.formatDate(1764930000000L), text(row, R.id.item_sendtime));
		assertEquals(View.GONE, row.findViewById(R.id.item_right_btn).getVisibility());
	}

	@Test
	public void acceptMovesTheOrderFromWaitingToDelivery() {
		main = loggedIn();
		OrderListFragment waiting = list(0, 2);
		click(row(waiting, 0).findViewById(R.id.item_right_btn));
		// The toast alone does not prove the list has reloaded, so both conditions are awaited.
		await(() -> "确认接单成功".equals(toast()) && waiting.orders.size() == 1);
		// 1001 has left the waiting list, so 1002 is now first; the accepted list grows from one
		// order to two, with 1001 first.
		assertEquals("1002", id(waiting, 0));
		tab(main, R.id.takehelp_tabs, 1);
		assertEquals("1001", id(list(1, 2), 0));
	}

	@Test
	public void scansConfirmTakeAndSendOrdersAndTheEmptyImageReloads() {
		main = loggedIn();
		tab(main, R.id.takehelp_tabs, 1);
		OrderListFragment accepted = list(1, 1);
		View empty = accepted.getView().findViewById(R.id.not_data);
		// Queued so the scan the row's button starts takes this code at once.
		QrCodeScanner.showCode("ZT0001");
		click(row(accepted, 0).findViewById(R.id.item_right_btn));
		// Confirming the only accepted order empties the list, and the not_data view shows.
		await(() -> "确认订单成功".equals(toast()) && empty.getVisibility() == View.VISIBLE);
		assertTrue(accepted.orders.isEmpty());

		// 1001 is accepted through the detail screen, so the list does not know yet; tapping the
		// empty image reloads it and hides the image again.
		detailAccepts("1001");
		click(empty);
		await(() -> accepted.orders.size() == 1);
		assertEquals("1001", id(accepted, 0));
		assertEquals(View.GONE, empty.getVisibility());

		tab(main, R.id.fragment_tabs, 1);
		OrderListFragment pickup = list(0, 2);
		QrCodeScanner.showCode("SF0002");
		click(row(pickup, 0).findViewById(R.id.item_right_btn));
		await(() -> "确认订单成功".equals(toast()) && pickup.orders.size() == 1);
		assertEquals("2002", id(pickup, 0));

		// 扫码时列表重新加载，仍确认点开扫码的那一单
		int shown = ShadowToast.shownToastCount();
		// No code is queued, so the scan stays open; loadOrders reloads the list before showCode
		// hands SF0003 to that open scan.
		click(row(pickup, 0).findViewById(R.id.item_right_btn));
		pickup.loadOrders();
		QrCodeScanner.showCode("SF0003");
		await(() -> ShadowToast.shownToastCount() > shown);
		assertEquals("确认订单成功", toast());
		tab(main, R.id.sendhelp_tabs, 1);
		// The completed send list now holds three orders, 2002 at position 1, because the server
		// lists send orders in their seed order.
		assertEquals("2002", id(list(1, 3), 1));
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void pullingDownPastTheHeaderReloadsAndOtherPullsReturn() {
		main = loggedIn();
		OrderListFragment waiting = list(0, 2);
		// Accepted on the server only, so the list keeps two rows until a refresh; the drop to one
		// row is how a reload is detected.
		detailAccepts("1002");
		View refresh = waiting.getView().findViewById(R.id.lqc_refreshloadview);
		View header = ((LinearLayout) refresh).getChildAt(0);
		// At rest the header is hidden by a top margin of minus its own height, e.g. -60 for a
		// header 60 pixels tall.
		int rest = -header.getLayoutParams().height;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		// A 40-pixel pull is too short: the header returns to rest and no reload happens.
		drag(refresh, 40);
		assertEquals(rest, margin(header));
		assertEquals(2, waiting.orders.size());

		// A 400-pixel pull shows the whole header (margin 0) while it loads; once the reload
		// brings one order, it hides again.
		drag(refresh, 400);
		assertEquals(0, margin(header));
		await(() -> waiting.orders.size() == 1 && margin(header) == rest);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Dragging up pushes the margin below rest, and within a second it springs back to rest.
		drag(refresh, -300);
		assertTrue(margin(header) < rest);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(rest, margin(header));
	}

	@Test
	@Config(qualifiers = "h1000dp")
	public void aFailedRefreshEmptiesTheListAndHidesTheHeader() {
		main = loggedIn();
		OrderListFragment waiting = list(0, 2);
		View refresh = waiting.getView().findViewById(R.id.lqc_refreshloadview);
		View header = ((LinearLayout) refresh).getChildAt(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// With the server stopped the refresh fails: a toast shows, the header returns to rest and
		// the empty view appears.
		server.stop();
		drag(refresh, 400);
		await(() -> "网站连接失败".equals(toast()));
		assertEquals(-header.getLayoutParams().height, margin(header));
		assertEquals(View.VISIBLE, waiting.getView().findViewById(R.id.not_data).getVisibility());
	}

	/** A screen holding one list, as the system rebuilds it. */
	public static class ListHost extends FragmentActivity {
	}

	@Test
	public void aListRebuiltByTheSystemKeepsItsType() {
		// Logs in first so the list's requests carry a session; the server refuses order lists
		// without one.
		await(login("13800138000", "123456")::isFinishing);
		ActivityController<ListHost> host = Robolectric.buildActivity(ListHost.class).setup();
		// A fragment restored after recreate is built through its no-argument constructor, so only
		// state it saved can bring back type 4.
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new OrderListFragment(4)).commit();
		host.recreate();
		// Looked up after recreate, so this is the restored fragment, not the object created
		// above.
		OrderListFragment list = (OrderListFragment) host.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
		await(() -> list.orders.size() == 1);
		assertEquals("1003", id(list, 0));
	}

	@Test
	public void destroyedMainScreenLeavesNoReceiverOrObserver() {
		ActivityController<MainActivity> screen = mainScreen();
		screen.pause().stop().destroy();
		// Neither AppDataManager observers nor application receivers may outlive the destroyed
		// main screen.
		assertEquals(0, AppDataManager.from(screen.get()).countObservers());
		assertTrue(shadowOf(screen.get().getApplication()).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void tappingARowOpensItsDetail() {
		main = loggedIn();
		OrderListFragment waiting = list(0, 2);
		ListView listView = waiting.getView().findViewById(R.id.listview);
		// Position 1 and id 1 open the second row, order 1002.
		listView.performItemClick(row(waiting, 1), 1, 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals("1002", detail.getStringExtra("takeorderid"));
		assertEquals(0, detail.getIntExtra("type", -1));

		tab(main, R.id.fragment_tabs, 1);
		OrderListFragment pickup = list(0, 2);
		((ListView) pickup.getView().findViewById(R.id.listview)).performItemClick(row(pickup, 0), 0, 0);
		detail = shadowOf(main).getNextStartedActivity();
		assertEquals("2001", detail.getStringExtra("sendorderid"));
		// A send order's detail gets type 5, while a waiting take order's gets 0.
		assertEquals(5, detail.getIntExtra("type", -1));
	}

	@Test
	public void tabsSetTitleAndSearchTypeAndBackTwiceQuits() {
		main = loggedIn();
		View search = main.findViewById(R.id.title_right_btn);
		tab(main, R.id.takehelp_tabs, 2);
		search.performClick();
		// While sub-tab 2 (派送中) is shown, the search screen is started with type 1.
		assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("type", -1));

		tab(main, R.id.fragment_tabs, 1);
		assertEquals("寄件订单", text(main.getWindow().getDecorView(), R.id.title_bar_title));
		search.performClick();
		assertEquals(5, shadowOf(main).getNextStartedActivity().getIntExtra("type", -1));

		tab(main, R.id.fragment_tabs, 2);
		assertEquals("我", text(main.getWindow().getDecorView(), R.id.title_bar_title));
		// The 我 tab hides the search button.
		assertEquals(View.GONE, search.getVisibility());

		// The first back only shows a toast; a second press straight after quits.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(main.getString(R.string.main_quit_once), toast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(main.isFinishing());
	}

	@Test
	public void jsonParserNestsObjectsAndKeepsOnlyObjectsInLists() throws Exception {
		// Keys and values are trimmed (" a " becomes "a", " x " becomes "x"), and numbers come
		// back as strings ("1"). In list l only the object {"n":2} survives; the number, the
		// string and the nested array are dropped. Empty input gives an empty map.
		HashMap map = JsonParser.parseMap("{\" a \":\" x \",\"o\":{\"n\":1},\"l\":[{\"n\":2},3,\"s\",[4]]}");
		assertEquals("x", map.get(" a ".trim()));
		assertEquals("1", ((HashMap) map.get("o")).get("n"));
		List list = (List) map.get("l");
		assertEquals(1, list.size());
		assertEquals("2", ((HashMap) list.get(0)).get("n"));
		assertTrue(JsonParser.parseMap("").isEmpty());
	}
}
