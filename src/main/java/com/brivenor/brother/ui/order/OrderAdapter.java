/*
 * Builds one list row for each order map held by the owning OrderListFragment, choosing the row
 * layout, texts and button from that fragment's orderType. getView sends types 0 to 4 to the
 * pickup row builder and types 5 and 6 to the send row builder, and returns an error row for any
 * other type. Both builders read the order at the given position from fragment.orders and look up
 * its express company through the fragment's appDataManager. Each shown button gets a listener
 * that calls fragment.performAction with the row position. Any exception while building a row is
 * caught and replaced by the error layout, so one bad order map does not stop the list from
 * drawing.
 */
package com.brivenor.brother.ui.order;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivenor.brother.R;
import com.brivenor.brother.common.util.CommonUtils;

import java.util.HashMap;

/**
 * The adapter keeps no list of its own: count, items and rows all read fragment.orders at call
 * time, so the fragment must call notifyDataSetChanged after it clears or replaces that list.
 */
@SuppressLint({"InflateParams", "NewApi"})
public class OrderAdapter extends BaseAdapter {
    // Supplies the order list, the order type, appDataManager, the resources, and the
    // performAction target for button taps.
    final OrderListFragment fragment;
    private LayoutInflater inflater;

    public OrderAdapter(OrderListFragment fragment) {
        this.fragment = fragment;
        // fragment.activity must already be set when the adapter is built; OrderListFragment
        // creates it in initViews, which runs from onActivityCreated.
        this.inflater = LayoutInflater.from(fragment.activity);
    }

    // 代接单类型
    private View buildTakeView(int position) {
        // Each call inflates a new row. With a null parent, the layout params of the row's root
        // are not applied.
        try {
            View itemView = inflater.inflate(R.layout.item_takehelp, null);

            TextView company = (TextView) itemView
                    .findViewById(R.id.item_company);
            TextView name = (TextView) itemView.findViewById(R.id.item_name);
            TextView address = (TextView) itemView
                    .findViewById(R.id.item_address);
            TextView orderTime = (TextView) itemView
                    .findViewById(R.id.item_ordertime);
            TextView takeTime = (TextView) itemView
                    .findViewById(R.id.item_taketime);
            TextView state = (TextView) itemView
                    .findViewById(R.id.item_state);

            TextView rightBtn = (TextView) itemView
                    .findViewById(R.id.item_right_btn);

            // A value of an unexpected type in the map makes a cast below throw, and the catch
            // turns the row into the error layout.
            HashMap order = (HashMap) fragment.orders.get(position);

            String companyCode = (String) order.get("expresscompany");
            // A null result would throw on isEmpty and also end in the error row.
            HashMap expressCompany = fragment.appDataManager.getExpressCompany(companyCode);

            // An empty company map leaves the company view at its layout defaults, with no logo
            // and no name.
            if (!expressCompany.isEmpty()) {
                // comLogo holds a drawable resource id, which is drawn above the company name.
                Drawable logo = fragment.getResources().getDrawable(
                        (Integer) expressCompany.get("comLogo"));
                company.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        logo, null, null);
                company.setText((String) expressCompany.get("comName"));
            }

            name.setText((String) order.get("name"));
            // String concatenation turns a missing key into the text "null": school "A", apartment
            // "3" and no roomnum give "A 3 null".
            address.setText(order.get("school") + " "
                    + order.get("apartment")  + " " + order.get("roomnum"));

            orderTime.setText("下单时间  "
                    + CommonUtils.formatDate(order.get("ordertime")));

            // Only types 0 to 4 reach this builder, because getView routes them here. Each case
            // sets the status text, and then either the booked time and a button or hides both.
            switch (fragment.orderType) {
                case 0:
                    // 待接单
                    state.setText(R.string.earn_wait_order);

                    takeTime.setText("预约时间  "
                            + order.get("taketime"));
                    rightBtn.setText("确认接单");
                    // The listener keeps this row's position. For type 0, performAction posts an
                    // acceptorder request for the order at that position.
                    rightBtn.setOnClickListener(new AcceptClickListener(position));
                    break;
                case 1:
                    // 派送中
                    state.setText(R.string.earn_ing);

                    takeTime.setText("预约时间  "
                            + order.get("taketime"));
                    rightBtn.setText("联系他");
                    // For type 1, performAction dials the order's cellphone value.
                    rightBtn.setOnClickListener(new ContactClickListener(position));
                    break;
                case 2:
                    // 已完成
                    state.setText(R.string.earn_finish);

                    // Completed and cancelled rows hide the booked time and the button, so no
                    // listener is set on them.
                    takeTime.setVisibility(View.GONE);
                    rightBtn.setVisibility(View.GONE);
                    break;
                case 3:
                    // 已取消
                    state.setText(R.string.earn_cancel);

                    takeTime.setVisibility(View.GONE);
                    rightBtn.setVisibility(View.GONE);
                    break;
                case 4:
                    // 待派送
                    state.setText(R.string.earn_wait);

                    takeTime.setText("预约时间  "
                            + order.get("taketime"));
                    rightBtn.setText("扫一扫");
                    // For type 4, performAction opens the QR scanner, and the scanned text
                    // confirms the order through confirmOrder.
                    rightBtn.setOnClickListener(new ScanClickListener(position));
                    break;
            }

            return itemView;
        } catch (Exception e) {
            // The stack trace is printed, and the error layout takes the place of this row.
            e.printStackTrace();
            return inflater.inflate(R.layout.layout_data_error, null);
        }
    }

    // 代寄件类型
    private View buildSendView(int position) {
        try {
            // Same build steps as the pickup row, but the send layout has a completion time in
            // place of a status line.
            View itemView = inflater.inflate(R.layout.item_sendhelp, null);

            TextView company = (TextView) itemView
                    .findViewById(R.id.item_company);
            TextView name = (TextView) itemView.findViewById(R.id.item_name);
            TextView address = (TextView) itemView
                    .findViewById(R.id.item_address);
            TextView takeTime = (TextView) itemView
                    .findViewById(R.id.item_taketime);
            TextView orderTime = (TextView) itemView
                    .findViewById(R.id.item_ordertime);
            TextView sendTime = (TextView) itemView
                    .findViewById(R.id.item_sendtime);

            TextView rightBtn = (TextView) itemView
                    .findViewById(R.id.item_right_btn);

            HashMap order = (HashMap) fragment.orders.get(position);

            String companyCode = (String) order.get("expresscompany");
            HashMap expressCompany = fragment.appDataManager.getExpressCompany(companyCode);

            if (!expressCompany.isEmpty()) {
                Drawable logo = fragment.getResources().getDrawable(
                        (Integer) expressCompany.get("comLogo"));
                company.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                        logo, null, null);
                company.setText((String) expressCompany.get("comName"));
            }

            name.setText((String) order.get("name"));
            address.setText(order.get("school") + " "
                    + order.get("apartment") + " " + order.get("roomnum"));

            // Type 5 shows the booked and order times and hides the completion time; type 6 does
            // the reverse. Any other type leaves all three views at their layout defaults.
            switch (fragment.orderType) {
                case 5:
                    // 待取件
                    takeTime.setText("预约时间  "
                            + order.get("taketime"));
                    orderTime.setText("下单时间  "
                            + CommonUtils.formatDate(order.get("ordertime")));

                    sendTime.setVisibility(View.GONE);

                    rightBtn.setText("扫一扫");
                    // For type 5, performAction also scans; confirmOrder then sends type "1" if
                    // the order has a sendorderid key.
                    rightBtn.setOnClickListener(new SendScanClickListener(position));
                    break;
                case 6:
                    // 已完成
                    takeTime.setVisibility(View.GONE);
                    orderTime.setVisibility(View.GONE);

                    // The completion time comes from the order's sendtime field.
                    sendTime.setText("完成时间  "
                            + CommonUtils.formatDate(order.get("sendtime")));

                    rightBtn.setVisibility(View.GONE);
                    break;
            }
            return itemView;
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the pickup builder, this one also writes the exception to the debug log.
            CommonUtils.logDebug("TEST代寄订单==getview异常了", e.toString());
            return inflater.inflate(R.layout.layout_data_error, null);
        }
    }

    @Override
    public int getCount() {
        // onSuccess replaces the fragment's orders reference. The adapter still sees the new list,
        // because it reads the field on every call rather than holding a list of its own.
        return fragment.orders.size();
    }

    @Override
    public Object getItem(int position) {
        return fragment.orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the list is reloaded.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // fragment.orderType picks the builder; the type is fixed per fragment, so every row in
        // one list uses the same layout.
        switch (fragment.orderType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                view = buildTakeView(position);
                break;
            case 5:
            case 6:
                view = buildSendView(position);
                break;
            default:
                view = inflater.inflate(R.layout.layout_data_error,
                        null);
                break;
        }

        return view;
    }
    
    // The four listener classes behave the same: each calls performAction with its stored
    // position, and the action is chosen there from orderType, not from the listener class.
    private class AcceptClickListener implements View.OnClickListener {
        private final int position;

        AcceptClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            fragment.performAction(this.position);
        }
    }
    
    private class ScanClickListener implements View.OnClickListener {
        private final int position;

        ScanClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            fragment.performAction(this.position);
        }
    }

    private class ContactClickListener implements View.OnClickListener {
        private final int position;

        ContactClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            fragment.performAction(this.position);
        }
    }

    private class SendScanClickListener implements View.OnClickListener {
        private final int position;

        SendScanClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            fragment.performAction(this.position);
        }
    }
}
