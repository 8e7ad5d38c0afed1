/*
 * Sends an empty message to the view's scroll handler, triggering the next 5 px scroll-back step.
 */
package com.brivenor.brother.common.view;

import android.os.Message;

class ScrollRunnable implements Runnable{
	final ScrollHandler handler;

	ScrollRunnable(ScrollHandler scrollHandler) {
		this.handler=scrollHandler;
	}

	@Override
	public void run() {
		Message message = new Message();
		handler.refreshView.scrollHandler.sendMessage(message);
	}

}
