// Stand-in for the Tencent QQ SDK (not served by any registry): inert, QQ counts as not installed.
package com.tencent.tauth;

public interface IUiListener {

	void onError(UiError error);

	void onComplete(Object response);

	void onCancel();
}
