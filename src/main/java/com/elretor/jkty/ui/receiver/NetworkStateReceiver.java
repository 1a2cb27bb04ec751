/*
 * Handles a network change broadcast by logging it and showing a short toast. One message is shown
 * when there is neither an active network nor mobile network info, and another when mobile info
 * exists but nothing is active.
 */
package com.elretor.jkty.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.elretor.jkty.utils.LogUtils;

/**
 * 网络状态变化监听
 *
 */
public class NetworkStateReceiver extends BroadcastReceiver{

	/**
	 * 此方法是网络状态发生了改变后的后续处理
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		LogUtils.i("NetworkStateReceiver", "网络状态改变!");

		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		// Despite its name, this is the active network of any type; null means no network is
		// active.
		NetworkInfo wifiNetInfo = conn.getActiveNetworkInfo();
		NetworkInfo mobNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// When an active network exists, neither branch runs and no toast is shown.
		if (wifiNetInfo == null &&mobNetInfo==null) {
			Toast.makeText(context, "无可用网络!", Toast.LENGTH_SHORT).show();
		}else
		if (wifiNetInfo == null) {

			Toast.makeText(context, "WIFI 不可用!", Toast.LENGTH_SHORT).show();
		}

	}

}
