/*
 * Callback fired on a tab switch with the previous and the new tab index.
 */
package com.brivenor.brother.common.tab;

public interface TabListener {

    public void onTabChanged(int oldTabIndex, int currentTabIndex);
}
