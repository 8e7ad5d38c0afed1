/*
 * Hosts five OrderListFragment tabs for pickup orders, switched through a RadioGroup by
 * TabSwitcher and built in onActivityCreated. The tab order differs from the type numbers: tabs 0
 * to 4 hold types 0, 4, 1, 2 and 3. The first selection of each tab except the first does not
 * reload; later selections do. Each resume after the first reloads the current tab.
 */
package com.brivenor.brother.ui.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brivenor.brother.R;
import com.brivenor.brother.common.base.BaseFragment;
import com.brivenor.brother.common.base.BaseSupportActivity;
import com.brivenor.brother.common.tab.TabListener;
import com.brivenor.brother.common.tab.TabSwitcher;
import com.brivenor.brother.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class TakeHelpFragment extends BaseFragment implements TabListener {

    /**
     * The titles are set on the group's children by index, so the layout needs at least five
     * RadioButton children.
     */
    private static final String[] tabTitles = {"待接单", "待派送", "派送中", "已派送", "已取消"};
    private RadioGroup tabGroup;
    private TabSwitcher tabSwitcher;
    public List fragments = new ArrayList();
    private boolean firstShow = true;
    /**
     * True means the next selection of that tab skips loadOrders, and the flag is then cleared;
     * only tab 0 starts unset.
     */
    private boolean[] skipRefresh = {false, true, true, true, true};

    private void initTabs() {
        tabGroup = (RadioGroup) rootView.findViewById(R.id.takehelp_tabs);

        // Tab index to type: 0→0, 1→4, 2→1, 3→2, 4→3. getOrderType must keep the same mapping.
        Fragment[] fragmentArray = {new OrderListFragment(0), new OrderListFragment(4),
                new OrderListFragment(1), new OrderListFragment(2), new OrderListFragment(3)};
        int i = 0;

        for (Fragment fragment : fragmentArray) {
            fragments.add(fragment);

            RadioButton tabButton = (RadioButton) tabGroup.getChildAt(i);
            tabButton.setText(tabTitles[i]);
            i++;
        }

        tabSwitcher = new TabSwitcher((BaseSupportActivity) activity,
                fragments, R.id.takehelp_fragment_content, tabGroup, this);
    }

    /**
     * Mirrors the tab order. Tab 1, for example, gives type 4, and any index outside 1 to 4 gives
     * 0.
     */
    public int getOrderType() {
        int orderType;
        switch (tabSwitcher.getCurrentIndex()) {
            default:
                orderType = 0;
                break;
            case 1:
                orderType = 4;
                break;
            case 2:
                orderType = 1;
                break;
            case 3:
                orderType = 2;
                break;
            case 4:
                orderType = 3;
                break;
        }
        return orderType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_takehelp, container, false);
    }

    @Override
    public void onTabChanged(int oldIndex, int newIndex) {

        // newIndex indexes both the flags and fragments, so it must be from 0 to 4.
        if (skipRefresh[newIndex]) {
            skipRefresh[newIndex] = false;
        } else {
            ((OrderListFragment) fragments.get(newIndex)).loadOrders();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTabs();
    }

    // reloads the current tab on every call except the first
    @Override
    public void onResume() {
        super.onResume();
        // The first resume does nothing, because the tabs were just built in onActivityCreated.
        if (!firstShow) {
            CommonUtils.logDebug("TEST", "刷新tab");
            ((OrderListFragment) tabSwitcher.getCurrentFragment())
                    .loadOrders();
        }
        firstShow = false;
    }
}
