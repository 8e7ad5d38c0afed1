/*
 * Hosts two OrderListFragment tabs, type 5 (send orders waiting for pickup) and type 6
 * (completed), switched through a RadioGroup by TabSwitcher. initTabs runs in onActivityCreated,
 * so the switcher exists before the first onResume. skipRefresh makes the first selection of the
 * second tab skip a reload; later selections reload the list. Each resume after the first reloads
 * the current tab.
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

import java.util.ArrayList;
import java.util.List;

public class SendHelpFragment extends BaseFragment implements TabListener {
    /**
     * The titles are written into the group's children by index, so the layout needs at least two
     * RadioButton children.
     */
    private static final String[] tabTitles = {"待取件", "已完成"};

    private RadioGroup tabGroup;
    private TabSwitcher tabSwitcher;
    public List fragments = new ArrayList();
    /**
     * Per-tab flag: true means the next selection of that tab does not reload. The flag is cleared
     * on that selection, and only the first tab starts unset.
     */
    private boolean[] skipRefresh = {false, true};
    private boolean firstShow = true;

    private void initTabs() {
        this.tabGroup = (RadioGroup) this.rootView.findViewById(R.id.sendhelp_tabs);

        int i = 0;
        // List order fixes the tab index: index 0 holds type 5 and index 1 holds type 6, which
        // getOrderType mirrors.
        Fragment[] fragmentArray = {new OrderListFragment(5), new OrderListFragment(6)};

        for (Fragment fragment : fragmentArray) {
            this.fragments.add(fragment);
            ((RadioButton) this.tabGroup.getChildAt(i)).setText(tabTitles[i]);
            i++;
        }
        this.tabSwitcher = new TabSwitcher((BaseSupportActivity) this.activity, this.fragments,
                R.id.sendhelp_fragment_content, this.tabGroup, this);
    }

    /**
     * Index 1 gives 6; every other index, including 0, gives 5.
     */
    public int getOrderType() {
        int type;
        switch (this.tabSwitcher.getCurrentIndex()) {
            default:
                type = 5;
                break;
            case 1:
                type = 6;
                break;
        }
        return type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sendhelp, container, false);
    }

    @Override
    public void onTabChanged(int oldIndex, int newIndex) {
        // newIndex must be 0 or 1, matching the two-element flag array.
        if (this.skipRefresh[newIndex])
            this.skipRefresh[newIndex] = false;
        else
            ((OrderListFragment) this.fragments.get(newIndex)).loadOrders();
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
        if (!firstShow)
            ((OrderListFragment) this.tabSwitcher.getCurrentFragment()).loadOrders();
        firstShow = false;
    }
}
