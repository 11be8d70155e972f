/*
 * Runs the VPN consent step for the SDK. requestVpnPermission launches IvanActivity. Its onCreate
 * asks VpnService.prepare and either reports success at once or opens the system consent dialog.
 * onActivityResult turns either outcome into one broadcast scoped to this package, with the result
 * code, and then finishes the activity.
 */
package com.proxy.ivan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;

/**
 * 请求开启 VPN 权限，结果以广播 com.proxy.sosdk.req_vpn_permission 发给本应用。
 */
public class IvanActivity extends Activity {

	private static final int REQUEST_VPN = 1;

	public static void requestVpnPermission(Context context) {
		Intent intent = new Intent(context, IvanActivity.class);
		// Starting an activity from a context that isn't an Activity, such as the application or a
		// service, needs a new task.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = VpnService.prepare(this);
		// A null intent means consent was already given, so RESULT_OK is reported without showing
		// any dialog.
		if (intent == null) {
			onActivityResult(REQUEST_VPN, RESULT_OK, null);
		} else {
			startActivityForResult(intent, REQUEST_VPN);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent result = new Intent("com.proxy.sosdk.req_vpn_permission");
		result.setPackage(getPackageName());
		result.putExtra("result_code", resultCode);
		sendBroadcast(result);
		finish();
	}
}
