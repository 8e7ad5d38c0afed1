package com.brivenor.brother.ui.activity;

import com.brivenor.brother.common.base.TitleBackActivity;

import java.util.ArrayList;

public class SearchActivity extends TitleBackActivity {
	int type;
	ArrayList orders = new ArrayList();

	final void handleOrderAction(int position) {
	}
}
