/*
 * Scrolls a pull-up back. Each message raises the header margin by 5 px, capped at -headerHeight,
 * and while still below it posts a ScrollRunnable 8 ms later for the next step. With header 60 and
 * margin -115, 11 steps reach -60.
 */
package com.brivenor.brother.common.view;

import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

class ScrollHandler extends Handler{
	final LqcRefreshView refreshView;

	ScrollHandler(LqcRefreshView view) {
		this.refreshView=view;
	}

	@Override
	public void handleMessage(Message msg) {  
		int y = -refreshView.headerHeight;//滚动到 y点
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) refreshView.headerView.getLayoutParams();
		int topMargin = layoutParams.topMargin + 5;
		if(topMargin > y){
			topMargin = y;//已经滚动到最顶部
		}
		layoutParams.topMargin = topMargin;
		refreshView.headerView.setLayoutParams(layoutParams);
		refreshView.invalidate();
		
		if (topMargin < y) {   
			Runnable runnable = new ScrollRunnable(this);
			// new Handler() binds to the looper of the thread running this message.
			new Handler().postDelayed(runnable, 8);
		} else {  
			// Setting it lets the view be pulled again.
			refreshView.footerState = LqcRefreshView.PULL_DOWN_TO_REFRESH;
		}  
	}  
}
