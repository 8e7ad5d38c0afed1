/*
 * Drives the search screen, which the main screen's title button opens, and checks each row button
 * against the server set up by ServerCase. An empty keyword must give a toast and open no dialog.
 * Then each action moves one order on: it is accepted, confirmed by scan, and finally dialled.
 * open builds SearchActivity from the intent the main screen fired, and find types a keyword and
 * waits for exactly one hit. button reads row 0's label, and act taps it and waits for the list to
 * empty. The sub-tab chosen on main before each open decides which order state the search covers,
 * so the steps must run in this order.
 */
package com.brivenor.brother.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.brivenor.brother.R;
import com.brivenor.brother.ServerCase;
import com.lqc.qrcode.scan.QrCodeScanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SearchActivityTest extends ServerCase {

	/** 搜索 on the main screen, then the screen it starts. */
	private static SearchActivity open(MainActivity main) {
		click(main.findViewById(R.id.title_right_btn));
		// getNextStartedActivity returns the intent the click fired, so the screen is built with
		// whatever extras main put in it, including the order type to search.
		return Robolectric.buildActivity(SearchActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static SearchActivity find(SearchActivity s, String keyword) {
		type(s, R.id.search_keyword, keyword);
		click(s.findViewById(R.id.search_button));
		// The keyword must match exactly one order in the searched state for this to return; a
		// keyword matching two orders, or none, leaves await waiting.
		await(() -> s.orders.size() == 1);
		return s;
	}

	/** The first row's button as HelpOrderAdapter draws it. */
	private static TextView button(SearchActivity s, String text) {
		ListView list = s.findViewById(R.id.search_listview);
		// Passing null as the recycled view makes the adapter build row 0 afresh, so the label
		// read matches the order's current state.
		TextView b = list.getAdapter().getView(0, null, list).findViewById(R.id.item_right_btn);
		assertEquals(text, b.getText().toString());
		return b;
	}

	/** Clicks the row's button; the search that follows no longer finds the order. */
	private static void act(SearchActivity s, String text, String toast) {
		click(button(s, text));
		// Once the action has moved the order out of the searched state, the refreshed search
		// finds nothing and the list empties.
		await(s.orders::isEmpty);
		assertEquals(toast, toast());
	}

	@Test
	public void takeOrderIsAcceptedScanConfirmedAndCalledFromSearch() {
		MainActivity main = loggedIn();
		SearchActivity s = open(main);
		// Counting the dialogs shown beforehand lets the check below prove that the refused empty
		// search opened none.
		int shown = ShadowDialog.getShownDialogs().size();
		click(s.findViewById(R.id.search_button));
		assertEquals("请输入搜索内容", toast());
		assertEquals(shown, ShadowDialog.getShownDialogs().size());

		act(find(s, "王小明"), "确认接单", "确认接单成功");
		// 待派送 (type 4) now holds it: the scanned code confirms it as a take order
		tab(main, R.id.takehelp_tabs, 1);
		// The code is queued before the tap, so the scan the 扫一扫 button starts receives it at
		// once.
		QrCodeScanner.showCode("SF0001");
		act(find(open(main), "王小明"), "扫一扫", "确认订单成功");
		// 派送中 (type 1): the button dials the customer
		tab(main, R.id.takehelp_tabs, 2);
		s = find(open(main), "SF0001");
		click(button(s, "联系他"));
		assertEquals("tel:13712345601", shadowOf(s).getNextStartedActivity().getDataString());
	}

	@Test
	public void sendOrderIsScanConfirmedFromSearch() {
		MainActivity main = loggedIn();
		// The second main tab makes the search cover send orders rather than take orders.
		tab(main, R.id.fragment_tabs, 1);
		QrCodeScanner.showCode("ZT0001");
		act(find(open(main), "郑丽华"), "扫一扫", "确认订单成功");
	}
}
