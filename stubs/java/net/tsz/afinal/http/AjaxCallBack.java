// Stand-in for the afinal library (not served by any registry): a small working replacement.
package net.tsz.afinal.http;

/** 请求回调，全部在主线程调用 */
public abstract class AjaxCallBack<T> {

	public AjaxCallBack() {
	}

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
