/*
 * Logs any uncaught exception's text and ends the process with status 1; BrotherApplication
 * installs it as every thread's default handler.
 */
package com.brivenor.brother.common;

import com.brivenor.brother.common.util.CommonUtils;

/**
 * @ClassName: UncaughtHandler
 * @Description: 全局异常处理
 */
class UncaughtHandler implements Thread.UncaughtExceptionHandler {
	final BrotherApplication application;

	UncaughtHandler(BrotherApplication application) {
		this.application = application;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		CommonUtils.logError("异常了", ex.toString());
		
		System.exit(1);
	}

}
