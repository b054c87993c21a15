package com.dorvolor.android.wfile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import com.dorvolor.android.wfile.ftp.FTPServerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

/** Does Android's part around the app: the Wi-Fi connection and starting the service it asks for. */
class AndroidHost {

	static void connectWifi(String ip) throws Exception {
		WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("net");
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		shadowOf(wifiManager).setConnectionInfo(info);
	}

	/** Opens the main screen as the launcher does. */
	static WfileMainActivity launch() {
		return Robolectric.buildActivity(WfileMainActivity.class).setup().get();
	}

	/** The art the start/stop button shows. */
	static int art(WfileMainActivity activity) {
		ImageView button = activity.findViewById(R.id.start_stop_button);
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	/** Taps the start button, then starts the service from the intent the app sent, as Android would. */
	static ServiceController<FTPServerService> tapStart(WfileMainActivity activity) {
		activity.findViewById(R.id.start_stop_button).performClick();
		Application application = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(application).getNextStartedService();
		return intent == null ? null : Robolectric.buildService(FTPServerService.class, intent).create().startCommand(0, 1);
	}
}
