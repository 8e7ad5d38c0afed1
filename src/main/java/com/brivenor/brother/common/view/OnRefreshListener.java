/*
 * Called when a pull-down is released with the header fully shown; the view stays refreshing until
 * resetHeader().
 */
package com.brivenor.brother.common.view;

/**
 * 当界面需要刷新时触发该监听者
 */
public interface OnRefreshListener {
	public void onRefresh();
}
