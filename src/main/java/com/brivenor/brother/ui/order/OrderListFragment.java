/*
 * Shows one status page of pickup or send orders in a pull-to-refresh list and handles the actions
 * taken on them. orderType is stored in the arguments by the int constructor and read back in
 * onActivityCreated. It picks both the server list request in loadOrders and the row look and
 * button action in OrderAdapter. loadOrders empties orders and posts a list request; onSuccess
 * parses the reply into a new list and notifies the adapter, while a successful accept or confirm
 * reloads the list. initViews must run before loadOrders or any callback, since they use adapter
 * and refreshView.
 */
package com.brivenor.brother.ui.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lqc.qrcode.scan.QrCodeCallback;
import com.lqc.qrcode.scan.QrCodeScanner;
import com.brivenor.brother.R;
import com.brivenor.brother.common.HttpCallback;
import com.brivenor.brother.common.HttpRequest;
import com.brivenor.brother.common.base.BaseFragment;
import com.brivenor.brother.common.util.CommonUtils;
import com.brivenor.brother.common.util.JsonParser;
import com.brivenor.brother.common.view.LqcRefreshView;
import com.brivenor.brother.common.view.OnRefreshListener;
import com.brivenor.brother.ui.activity.OrderDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every request here names this fragment as its callback, and replies are told apart by the tag
 * string given to postRequest.
 */
@SuppressLint("ViewHolder")
public class OrderListFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, HttpCallback, OnRefreshListener {

    private ListView listView;
    private OrderAdapter adapter;
    private LqcRefreshView refreshView;
    private ImageView emptyView;
    /**
     * Holds the order maps, and OrderAdapter reads it directly. onSuccess assigns a new parsed
     * list instead of filling this one.
     */
    ArrayList orders = new ArrayList();
    /**
     * Types 0 to 4 are pickup order states and 5 and 6 are send order states. loadOrders maps each
     * type to a request and a server state.
     */
    int orderType;

    /**
     * Used when the system recreates the fragment; the type comes back from the arguments.
     */
    public OrderListFragment() {
    }

    /**
     * The type goes into the arguments under "type" as well, because onActivityCreated reads it
     * only from there.
     */
    public OrderListFragment(int orderType) {
        this.orderType = orderType;
        Bundle arguments = new Bundle();
        arguments.putInt("type", orderType);
        setArguments(arguments);
    }

    private void initViews() {
        refreshView = (LqcRefreshView) rootView
                .findViewById(R.id.lqc_refreshloadview);
        refreshView.setOnRefreshListener(this);
        listView = (ListView) rootView.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        emptyView = (ImageView) rootView.findViewById(R.id.not_data);
        emptyView.setOnClickListener(this);

        // The image is shown while the adapter count is zero, and tapping it reloads the list
        // through onClick.
        listView.setEmptyView(emptyView);
        adapter = new OrderAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * Called by the adapter's button listeners, which pass the row position. Types 2, 3 and 6 fall
     * through the switch, since their rows hide the button.
     */
    void performAction(final int position) {
        final HashMap order = (HashMap) orders.get(position);

        switch (orderType) {
            case 0:
                // 确认接单
                HashMap params = new HashMap(2);
                params.put("cookie", appDataManager.getCookie());
                params.put("takeorderid", order.get("takeorderid"));
                // The reply comes back tagged "acceptorder"; on success onSuccess shows a toast
                // and reloads the list.
                new HttpRequest(activity).postRequest(this, "acceptorder",
                        params);
                break;
            case 1:
                // 打电话
                String phone = (String) order.get("cellphone");
                CommonUtils.dialPhone(activity, phone);
                break;
            case 4:
            case 5:
                // Types 4 and 5 both scan. The callback keeps the order map from the tap, not a
                // position.
                QrCodeScanner scanner = new QrCodeScanner();
                scanner.scan(activity, new QrCodeCallback() {

                    @Override
                    public void onScanResult(String result, Bitmap qrcodeBitmap) {
                        // The scanned text is sent as the express number for the order that was
                        // tapped when the scan started, even if the list has reloaded since.
                        confirmOrder(result, order);
                    }
                });
                break;
        }
    }

    /**
     * The id and the type are chosen by key. An order with a sendorderid key sends orderid =
     * sendorderid and type "1"; any other order sends its takeorderid and type "0".
     */
    void confirmOrder(String expresscode, HashMap order) {
        HashMap params = new HashMap(4);
        params.put("cookie", appDataManager.getCookie());
        params.put("expressnum", expresscode);

        if (order.containsKey("sendorderid")) {
            params.put("orderid", order.get("sendorderid"));
            params.put("type", "1");
        } else {
            params.put("orderid", order.get("takeorderid"));
            params.put("type", "0");
        }

        new HttpRequest(activity).postRequest(this, "confirmorder", params);
    }

    public void loadOrders() {
        // The list is emptied, and the adapter told so, before the request is sent. On success it
        // is replaced by the parsed list; on error or a parse failure it stays empty.
        orders.clear();
        adapter.notifyDataSetChanged();

        HashMap params = new HashMap(2);
        params.put("cookie", appDataManager.getCookie());

        // Types 0 to 4 post takeorderlist with a state equal to the type; type 5 posts
        // sendorderlist with state 0 and type 6 with state 1. Any other type sends nothing, so the
        // list stays empty.
        switch (orderType) {
            case 0:
                // 待接单
                params.put("state", "0");
                new HttpRequest(activity).postRequest(this, "takeorderlist",
                        params);
                break;
            case 1:
                // 已接单 派送中
                params.put("state", "1");
                new HttpRequest(activity).postRequest(this, "takeorderlist",
                        params);
                break;
            case 2:
                // 已完成
                params.put("state", "2");
                new HttpRequest(activity).postRequest(this, "takeorderlist",
                        params);
                break;
            case 3:
                // 已取消
                params.put("state", "3");
                new HttpRequest(activity).postRequest(this, "takeorderlist",
                        params);
                break;
            case 4:
                // 已接单 待派送
                params.put("state", "4");
                new HttpRequest(activity).postRequest(this, "takeorderlist",
                        params);
                break;
            case 5:
                // 待取件
                params.put("state", "0");
                new HttpRequest(activity).postRequest(this, "sendorderlist",
                        params);
                break;
            case 6:
                // 已完成
                params.put("state", "1");
                new HttpRequest(activity).postRequest(this, "sendorderlist",
                        params);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is not attached here; the fragment manager adds it to the container.
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onError(String tag, int status, String message) {
        // A failed refresh hides the header again, as a success does.
        refreshView.resetHeader();

        // All four request tags go to the same error handler. Other tags are ignored, apart from
        // the header reset above.
        if (tag.equals("takeorderlist")) {
            brotherApp.handleError(activity, status, message);
        } else if (tag.equals("sendorderlist")) {
            brotherApp.handleError(activity, status, message);
        } else if (tag.equals("confirmorder")) {
            brotherApp.handleError(activity, status, message);
        } else if (tag.equals("acceptorder")) {
            brotherApp.handleError(activity, status, message);
        }

    }

    @Override
    public void onSuccess(String tag, String msg) {
        // The header is reset before parsing, so a parse failure still ends the refresh animation.
        refreshView.resetHeader();

        if (tag.equals("takeorderlist")) {
            CommonUtils.logDebug("TEST代拿订单type=" + orderType, msg);
            try {
                // The list is stored under a key named like the tag. A parse failure is only
                // logged, and the list stays as loadOrders emptied it.
                orders = (ArrayList) JsonParser.parseMap(msg).get(
                        "takeorderlist");
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (tag.equals("sendorderlist")) {
            CommonUtils.logDebug("TEST寄件订单", msg);
            try {
                // Send lists are read from the "sendorderlist" key of the parsed reply, in the
                // same way as pickup lists.
                orders = (ArrayList) JsonParser.parseMap(msg).get(
                        "sendorderlist");
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (tag.equals("confirmorder")) {
            CommonUtils.showLongToast(activity, "确认订单成功");
            // Reloads the current page, so it shows the orders' states after the confirmation.
            loadOrders();
        } else if (tag.equals("acceptorder")) {
            CommonUtils.showLongToast(activity, "确认接单成功");
            loadOrders();
        }
    }

    @Override
    public void onRefresh() {
        loadOrders();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The type is restored before initViews and loadOrders, because both the adapter rows and
        // the request depend on it.
        orderType = getArguments().getInt("type");
        initViews();
        loadOrders();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.not_data:
                loadOrders();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int location, long id) {
        // The detail screen gets either sendorderid or takeorderid, chosen by the same key test as
        // confirmOrder, plus this page's type.
        HashMap order = (HashMap) orders.get(location);
        Intent intent = new Intent(activity, OrderDetailActivity.class);

        if (order.containsKey("sendorderid")) {
            intent.putExtra("sendorderid", (String) order.get("sendorderid"));
        } else {
            intent.putExtra("takeorderid", (String) order.get("takeorderid"));
        }
        intent.putExtra("type", orderType);
        activity.startActivity(intent);
    }

}
