package net.tsz.afinal.http;

/*
 * Stand-in for the afinal library's download callback (no registry serves afinal), written from
 * this app's callers. FinalHttp calls these on the main thread.
 */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	/** count: the whole length in bytes; current: the bytes that have arrived. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo: the HTTP status, or 0 when no answer came. */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
