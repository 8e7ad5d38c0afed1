/*
 * Runs on a worker thread and performs the owner's request according to httpType. An unknown type
 * reports 999, and any exception reports 404 with the exception text, which ResponseRunnable
 * passes to onError.
 */
package com.brivenor.brother.common;

/**
 * @ClassName: HttpTaskRunnable
 * @Description:  网络请求线程（get、post请求）
 */

class HttpTaskRunnable implements Runnable {


	final HttpRequest owner;

	HttpTaskRunnable(HttpRequest owner) {
		this.owner=owner;
	}
	
	public void run() {
		try {
			switch (this.owner.httpType) {
			case 1:

				this.owner.doPost(this.owner.url, this.owner.params, "utf-8");
				break;

			case 2:

				this.owner.doGet(this.owner.url, "utf-8");
				break;
			default:
				owner.notifyResult(999,"unknown httpType");
				break;
			}

		}catch (Exception e) {
			e.printStackTrace();
			owner.notifyResult(404,e.toString());
		}
	}

	

}
