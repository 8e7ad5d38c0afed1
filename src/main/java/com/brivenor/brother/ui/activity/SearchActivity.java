package com.brivenor.brother.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lqc.qrcode.scan.QrCodeCallback;
import com.lqc.qrcode.scan.QrCodeScanner;
import com.brivenor.brother.R;
import com.brivenor.brother.common.HttpCallback;
import com.brivenor.brother.common.HttpRequest;
import com.brivenor.brother.common.base.TitleBackActivity;
import com.brivenor.brother.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends TitleBackActivity implements
		View.OnClickListener, HttpCallback {
	int type;
	ArrayList orders = new ArrayList();

	private EditText keywordEdit;
	private HelpOrderAdapter adapter;

	// 与 OrderListFragment.performAction 相同：0 接单，1 打电话，4、5 扫码确认
	final void handleOrderAction(int position) {
		final JSONObject order = (JSONObject) orders.get(position);
		switch (type) {
		case 0:
			// 确认接单
			HashMap<String, String> postParams = new HashMap<String, String>(2);
			postParams.put("cookie", appDataManager.getCookie());
			postParams.put("takeorderid", order.optString("takeorderid"));
			new HttpRequest(this).postRequest(this, "acceptorder", postParams);
			break;
		case 1:
			// 打电话
			CommonUtils.dialPhone(this, order.optString("cellphone"));
			break;
		case 4:
		case 5:
			new QrCodeScanner().scan(this, new QrCodeCallback() {

				@Override
				public void onScanResult(String result, Bitmap qrcodeBitmap) {
					confirmOrder(result, order);
				}
			});
			break;
		}
	}

	private void confirmOrder(String expressNum, JSONObject order) {
		HashMap<String, String> postParams = new HashMap<String, String>(4);
		postParams.put("cookie", appDataManager.getCookie());
		postParams.put("expressnum", expressNum);

		if (order.has("sendorderid")) {
			postParams.put("orderid", order.optString("sendorderid"));
			postParams.put("type", "1");
		} else {
			postParams.put("orderid", order.optString("takeorderid"));
			postParams.put("type", "0");
		}
		new HttpRequest(this).postRequest(this, "confirmorder", postParams);
	}

	private void search() {
		String keyword = keywordEdit.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			CommonUtils.showLongToast(this, "请输入搜索内容");
			return;
		}
		HashMap<String, String> postParams = new HashMap<String, String>(3);
		postParams.put("cookie", appDataManager.getCookie());
		postParams.put("type", String.valueOf(type));
		postParams.put("keyword", keyword);
		new HttpRequest(this).postRequest(this, "searchorder", postParams);
	}

	@Override
	public void onError(String key, int errorCode, String errorMsg) {
		brotherApp.handleError(this, errorCode, errorMsg);
	}

	@Override
	public void onSuccess(String key, String resString) {
		if (key.equals("searchorder")) {
			try {
				JSONArray array = new JSONArray(resString);
				orders.clear();
				for (int i = 0; i < array.length(); i++) {
					orders.add(array.getJSONObject(i));
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (key.equals("confirmorder")) {
			CommonUtils.showLongToast(this, "确认订单成功");
			search();
		} else if (key.equals("acceptorder")) {
			CommonUtils.showLongToast(this, "确认接单成功");
			search();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		type = getIntent().getIntExtra("type", 0);

		((TextView) findViewById(R.id.title_bar_title)).setText("搜索");
		keywordEdit = (EditText) findViewById(R.id.search_keyword);
		findViewById(R.id.search_button).setOnClickListener(this);

		adapter = new HelpOrderAdapter(this);
		((ListView) findViewById(R.id.search_listview)).setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_button:
			search();
			break;
		}
	}
}
