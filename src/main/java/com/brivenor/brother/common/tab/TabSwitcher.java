package com.brivenor.brother.common.tab;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.brivenor.brother.R;

import java.util.List;

/**
 * Binds a RadioGroup to a fragment list. The i-th child of the group selects the i-th fragment, so
 * both must be in the same order. Non-button children still count toward the index.
 */
public class TabSwitcher implements OnCheckedChangeListener {

    private FragmentActivity activity;
    private int                      containerId;                                                                                                                       // Activity fragment layout id.
    private List                     fragments;                                                                                                                        // All fragment objects in the Activity layout.
    private RadioGroup               radioGroup;                                                                                                             // All menu button ids for switch fragment.
    private int                      currentIndex;                                                                                                        // Current checked menu button index and current showing fragment index.
    private TabListener              listener;

    /**
     * @param activity activity that owns the fragments
     * @param fragments list of fragments
     * @param containerId layout id in the activity of fragments
     * @param radioGroup RadioGroup for swithing fragment
     * @param listener swith fragment listener
     */
    public TabSwitcher(FragmentActivity activity, List fragments, int containerId, RadioGroup radioGroup, TabListener listener) {
        this.fragments = fragments;
        this.radioGroup = radioGroup;
        this.activity = activity;
        this.containerId = containerId;
        this.listener = listener;
        
        // init layout
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // The first fragment is placed in the container here, and currentIndex starts at 0 to
        // match it. An empty list throws.
        transaction.add(containerId, (Fragment) fragments.get(0));
        transaction.commit();
        // 初始化控制中心
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Runs one transaction per fragment: the selected one is shown and every other is hidden. The
     * listener must be non-null, and it receives the old index before currentIndex is overwritten.
     */
    private void switchTo(int index) {
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = (Fragment) fragments.get(i);
            FragmentTransaction transaction = beginTransaction(index);
            if (index == i) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
            transaction.commit();
        }
        
        // fire listener
        listener.onTabChanged(currentIndex, index);
        
        currentIndex = index;
    }

    /**
     * The slide direction compares against currentIndex, so this must run before currentIndex is
     * updated. Reselecting the same index uses the right-slide pair.
     */
    private FragmentTransaction beginTransaction(int index) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (index > currentIndex) {
            transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        } else {
            transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
        }
        return transaction;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public Fragment getCurrentFragment() {
        return (Fragment) fragments.get(currentIndex);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // A checkedId of -1, sent when the group is cleared, matches no child and changes nothing.
        for (int i = 0; i < this.radioGroup.getChildCount(); i++) {
            if (this.radioGroup.getChildAt(i).getId() == checkedId) {
                Fragment fragment = (Fragment) fragments.get(i);
                FragmentTransaction transaction = beginTransaction(i);
                // onPause() is called on the outgoing fragment while currentIndex still points at it.
                getCurrentFragment().onPause();
                if (fragment.isAdded()) {
                    fragment.onResume();
                } else {
                    transaction.add(containerId, fragment);
                }
                switchTo(i);
                transaction.commit();
            }
        }
    }
}
