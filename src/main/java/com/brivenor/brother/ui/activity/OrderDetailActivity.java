/*
 * Shows one take-order or send-order, chosen by whether the launching Intent carries "sendorderid"
 * or "takeorderid". The integer "type" extra, 0 to 6, decides the title, which rows and buttons
 * appear, and how the reply is displayed. onCreate reads the intent, prepares the views and
 * requests the order info. onSuccess then dispatches on the request key: it either fills the views
 * or finishes after an accept or confirm succeeds. Clicks dial or text the customer, open
 * RefusedActivity for a refusal, accept or scan an order, or confirm a typed express number.
 */
package com.brivenor.brother.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lqc.qrcode.scan.QrCodeScanner;
import com.brivenor.brother.R;
import com.brivenor.brother.common.HttpCallback;
import com.brivenor.brother.common.HttpRequest;
import com.brivenor.brother.common.base.TitleBackActivity;
import com.brivenor.brother.common.util.CommonUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class OrderDetailActivity extends TitleBackActivity implements
		View.OnClickListener, HttpCallback {

	private TextView nameView;
	private TextView addressView;
	private TextView takeTimeView;
	private TextView expressNumView;
	private TextView orderTimeView;
	private TextView finishTimeView;
	private TextView companyView;
	private TextView phoneCallView;
	private TextView cellPhoneCallView;
	private TextView phoneMsgView;
	private TextView attentionView;

	private TextView titleView;
	private TextView rightButton;

	private Button scanButton;

	private Intent orderIntent;
	/**
	 * Defaults to 0 when the intent has no "type"; it is read once in onCreate and drives both
	 * initViews and onSuccess.
	 */
	private int orderType;

	final void confirmOrder(String expressNum) {
		// Capacity 4 matches the cookie and express number plus the orderid and type that
		// putOrderId adds.
		HashMap<String, String> postParams = new HashMap<String, String>(4);
		postParams.put("cookie", appDataManager.getCookie());
		postParams.put("expressnum", expressNum);
		putOrderId(orderIntent, postParams);
		new HttpRequest(this).postRequest(this, "confirmorder", postParams);
	}

	/** 寄件单（带 sendorderid）按 type "1"，代拿单按 type "0"，与订单号一起放入参数（确认、拒绝共用） */
	static void putOrderId(Intent orderIntent, HashMap<String, String> postParams) {
		// The send id takes precedence. Example: an intent with "sendorderid" = "A" gives orderid
		// "A" and type "1". With neither extra, orderid is null and type "0".
		if (orderIntent.hasExtra("sendorderid")) {
			postParams.put("orderid", orderIntent.getStringExtra("sendorderid"));
			postParams.put("type", "1");
		} else {
			postParams.put("orderid", orderIntent.getStringExtra("takeorderid"));
			postParams.put("type", "0");
		}
	}

	private void initTitleBar() {
		titleView = (TextView) findViewById(R.id.title_bar_title);
		rightButton = (TextView) findViewById(R.id.title_right_btn);
		// Made visible by default; initViews hides it for types that cannot be refused.
		rightButton.setVisibility(View.VISIBLE);
	}

	private void initViews() {
		companyView = (TextView) findViewById(R.id.detail_company);
		nameView = (TextView) findViewById(R.id.detail_name);
		addressView = (TextView) findViewById(R.id.detail_address);
		takeTimeView = (TextView) findViewById(R.id.detail_taketime);
		expressNumView = (TextView) findViewById(R.id.detail_expressnum);
		orderTimeView = (TextView) findViewById(R.id.detail_ordertime);
		finishTimeView = (TextView) findViewById(R.id.detail_finishtime);

		phoneCallView = (TextView) findViewById(R.id.detail_phone_call);
		phoneCallView.setOnClickListener(this);

		cellPhoneCallView = (TextView) findViewById(R.id.detail_cellphone_call);
		cellPhoneCallView.setOnClickListener(this);

		phoneMsgView = (TextView) findViewById(R.id.detail_phone_msg);
		phoneMsgView.setOnClickListener(this);

		attentionView = (TextView) findViewById(R.id.detail_attention);
		scanButton = (Button) findViewById(R.id.detail_saoyisao);
		scanButton.setOnClickListener(this);
		findViewById(R.id.detail_sureinput_ordernumber).setOnClickListener(this);

		// Each type hides the rows it has no data for; a type outside 0 to 6 leaves every row and
		// button visible.
		switch (orderType) {
		case 0:
			titleView.setText(R.string.earn_wait_order);
			scanButton.setText("确认接单");
			finishTimeView.setVisibility(View.GONE);
			expressNumView.setVisibility(View.GONE);
			break;
		case 1:
			titleView.setText(R.string.earn_ing);
			rightButton.setVisibility(View.GONE);
			scanButton.setVisibility(View.GONE);
			break;
		case 2:
			titleView.setText(R.string.earn_finish);
			rightButton.setVisibility(View.GONE);
			scanButton.setVisibility(View.GONE);
			takeTimeView.setVisibility(View.GONE);
			break;
		case 3:
			titleView.setText(R.string.earn_cancel);
			rightButton.setVisibility(View.GONE);
			scanButton.setVisibility(View.GONE);
			expressNumView.setVisibility(View.GONE);
			takeTimeView.setVisibility(View.GONE);
			finishTimeView.setVisibility(View.GONE);
			break;
		case 4:
			titleView.setText(R.string.earn_wait);
			finishTimeView.setVisibility(View.GONE);
			expressNumView.setVisibility(View.GONE);
			// The manual express-number input appears only for type 4, so
			// detail_sureinput_ordernumber is only usable then.
			findViewById(R.id.detail_layout_input_ordernumber).setVisibility(View.VISIBLE);
			break;
		case 5:
			titleView.setText(R.string.earn_sendwait);
			expressNumView.setVisibility(View.GONE);
			finishTimeView.setVisibility(View.GONE);
			break;
		case 6:
			titleView.setText(R.string.earn_finish);
			rightButton.setVisibility(View.GONE);
			scanButton.setVisibility(View.GONE);
			takeTimeView.setVisibility(View.GONE);
			expressNumView.setVisibility(View.GONE);
			orderTimeView.setVisibility(View.GONE);
			break;
		}

		// Only types 0, 4 and 5 keep the button visible, so only they get the refuse label and
		// click handler.
		if (rightButton.getVisibility() == View.VISIBLE) {
			rightButton.setText("拒绝");
			rightButton.setOnClickListener(this);
		}
	}

	private void loadOrderInfo() {
		HashMap<String, String> postParams = new HashMap<String, String>(2);
		postParams.put("cookie", appDataManager.getCookie());
		// The chosen key also names the request, and onSuccess uses it to pick the parsing branch.
		if (orderIntent.hasExtra("sendorderid")) {
			postParams.put("sendorderid", orderIntent.getStringExtra("sendorderid"));
			new HttpRequest(this).postRequest(this, "sendorderinfo", postParams);
		} else {
			postParams.put("takeorderid", orderIntent.getStringExtra("takeorderid"));
			new HttpRequest(this).postRequest(this, "takeorderinfo", postParams);
		}
	}

	@Override
	public void onError(String key, int errorCode, String errorMsg) {
		// Unlike LoginActivity, errors for every request key go to handleError.
		brotherApp.handleError(this, errorCode, errorMsg);
	}

	@Override
	public void onSuccess(String key, String resString) {
		try {
			if (key.equals("takeorderinfo")) {
				CommonUtils.log("TEST", resString);
				// Every field is read before any view is touched, so a reply missing a key throws
				// and leaves the screen unchanged apart from a log line.
				JSONObject json = new JSONObject(resString);
				String name = json.getString("name");
				String school = json.getString("school");
				String apartment = json.getString("apartment");
				String roomnum = json.getString("roomnum");
				String cellphone = json.getString("cellphone");
				String cornetcellphone = json.getString("cornetcellphone");
				String takeTime = json.getString("taketime");
				String orderTime = CommonUtils.formatDate(json.getLong("ordertime"));
				String remark = json.getString("remark");
				String expresscompany = json.getString("expresscompany");
				String expressnum = json.getString("expressnum");

				HashMap resMap = appDataManager.getExpressCompany(expresscompany);
				// An unknown company gives an empty map and the company row keeps its layout text.
				if (!resMap.isEmpty()) {
					Drawable logo = getResources().getDrawable((Integer) resMap.get("comLogo"));

					companyView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, logo, null, null);
					companyView.setText((String) resMap.get("comName"));
				}
				nameView.setText(name);
				// Example: school "A", apartment "B" and room "101" give "A B 101".
				addressView.setText(school + " " + apartment + " " + roomnum);
				phoneCallView.setText(cellphone + " (点击拨打)");

				// The short-number row stays hidden unless the reply has a non-empty short number.
				if (!TextUtils.isEmpty(cornetcellphone)) {
					cellPhoneCallView.setText(cornetcellphone + " (点击拨打短号)");
					((View)cellPhoneCallView.getParent()).setVisibility(View.VISIBLE);
				}
				phoneMsgView.setText(cellphone + " (点击发短信)");

				attentionView.setText("  " + remark);

				switch (orderType) {
				case 0:
				// Types 5 and 6 are send-order types and are not handled in this take-order
				// branch.
				case 4:
					takeTimeView.setText("预约派送时间：" + takeTime);
					orderTimeView.setText("下单时间：" + orderTime);
					break;
				case 1:
					takeTimeView.setText("预约派送时间：" + takeTime);
					orderTimeView.setText("下单时间：" + orderTime);
					expressNumView.setText("快递单号：" + expressnum);
					break;
				case 2:
					orderTimeView.setText("下单时间：" + orderTime);
					expressNumView.setText("快递单号：" + expressnum);
					break;
				case 3:
					orderTimeView.setText("下单时间：" + orderTime);
					break;
				}

			} else if (key.equals("sendorderinfo")) {
				JSONObject json = new JSONObject(resString);
				String name = json.getString("name");
				String cellphone = json.getString("cellphone");
				String expressCompany = json.getString("expresscompany");
				String taketime = json.getString("taketime");
				String orderTime = CommonUtils.formatDate(json.getLong("ordertime"));
				String sendtime = json.getString("sendtime");
				String school = json.getString("school");
				String apartment = json.getString("apartment");
				String roomnum = json.getString("roomnum");
				String remark = json.getString("remark");

				HashMap resMap = appDataManager.getExpressCompany(expressCompany);
				if (!resMap.isEmpty()) {
					Drawable logo = getResources().getDrawable((Integer) resMap.get("comLogo"));

					companyView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, logo, null, null);
					companyView.setText((String) resMap.get("comName"));
				}
				nameView.setText(name);
				addressView.setText(school + " " + apartment + " " + roomnum);
				phoneCallView.setText(cellphone + " (点击拨打)");
				phoneMsgView.setText(cellphone + " (点击发短信)");

				attentionView.setText("  " + remark);

				// Only the send-order types 5 and 6 fill extra rows; other types leave those rows
				// with their layout text.
				switch (orderType) {
				case 5:
					takeTimeView.setText("预约派送时间：" + taketime);
					orderTimeView.setText("下单时间：" + orderTime);
					break;
				case 6:
					finishTimeView.setText("完成时间：" + CommonUtils.formatDate(sendtime));
					break;
				}
			} else if (key.equals("confirmorder")) {
				CommonUtils.showLongToast(appContext, "确认订单成功");
				// Finishing returns to the previous screen once the confirm request succeeds.
				finish();
			} else if(key.equals("acceptorder")) {
				CommonUtils.showLongToast(appContext, "确认接单成功");
				finish();
			}
		} catch (JSONException e) {
			CommonUtils.log("====>", e.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, so any child result of 5 closes this screen, such as a
		// finished refusal started with startActivityForResult below.
		if (resultCode == 5) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);

		orderIntent = getIntent();
		// Read before initViews and loadOrderInfo, which both depend on these values.
		orderType = orderIntent.getIntExtra("type", 0);

		// initTitleBar must run before initViews, which sets titleView and reads rightButton's
		// visibility.
		initTitleBar();
		initViews();
		loadOrderInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_phone_call:
			// Takes the text before the first space, dropping the appended hint, e.g. "13800000000
			// (点击拨打)" gives "13800000000".
			CommonUtils.dialPhone(this, phoneCallView.getText().toString().split(" ")[0]);
			break;
		case R.id.detail_cellphone_call:
			CommonUtils.dialPhone(this, cellPhoneCallView.getText().toString().split(" ")[0]);
			break;
		case R.id.detail_phone_msg:
			// Reuses phoneCallView's number because the message row shows the same cellphone.
			CommonUtils.sendSms(this, phoneCallView.getText().toString().split(" ")[0], "");
			break;
		case R.id.title_right_btn:
			Intent intent = new Intent(this, RefusedActivity.class);
			if (orderIntent.hasExtra("sendorderid")) {
				intent.putExtra("sendorderid",
						orderIntent.getStringExtra("sendorderid"));
			} else {
				intent.putExtra("takeorderid",
						orderIntent.getStringExtra("takeorderid"));
			}
			intent.putExtra("type", orderType);
			startActivityForResult(intent, 5);
			break;
		case R.id.detail_saoyisao:
			// For type 0 this button reads as an accept button and posts "acceptorder" directly;
			// every other type scans a QR code instead.
			if (orderType == 0) {
				HashMap<String, String> postParams = new HashMap<String, String>(2);
				postParams.put("cookie", appDataManager.getCookie());
				postParams.put("takeorderid", orderIntent.getStringExtra("takeorderid"));
				new HttpRequest(this).postRequest(this, "acceptorder", postParams);
			} else {
				new QrCodeScanner().scan(this, new ScanCallback(this));
			}
			break;
		case R.id.detail_sureinput_ordernumber:
			String num = ((EditText) findViewById(R.id.detail_ordernumber)).getText().toString();
			// Empty input only shows a toast and sends nothing.
			if (TextUtils.isEmpty(num)) {
				CommonUtils.showLongToast(appContext, "请先输入订单号！");
			} else {
				confirmOrder(num);
			}
			break;
		}
	}
}
