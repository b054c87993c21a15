package com.dorvolor.android.wfile.ftp;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.dorvolor.android.wfile.WfileApplication;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;

/**
 * Shares the device's storage over FTP while it is started. Anyone on the Wi-Fi network may log
 * in anonymously, list, download and upload.
 */
public class FTPServerService extends Service {

	private static final String TAG = "FTPServerService";
	private static final int PORT = 2121;
	private static FtpServer server;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The screen shows the stopped look without a Wi-Fi address, so nothing is served then.
		if (getWifiIp() == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		if (!isRunning()) {
			try {
				server = createServer();
				server.start();
			} catch (FtpException e) {
				Log.e(TAG, "FTP server did not start", e);
				server = null;
				stopSelf();
			}
		}
		return START_STICKY;
	}

	private static FtpServer createServer() throws FtpException {
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setPort(PORT);
		serverFactory.addListener("default", listenerFactory.createListener());

		BaseUser user = new BaseUser();
		user.setName("anonymous");
		user.setHomeDirectory(Environment.getExternalStorageDirectory().getAbsolutePath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		UserManager userManager = new PropertiesUserManagerFactory().createUserManager();
		userManager.save(user);
		serverFactory.setUserManager(userManager);
		return serverFactory.createServer();
	}

	@Override
	public void onDestroy() {
		if (server != null) {
			server.stop();
			server = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static boolean isRunning() {
		return server != null && !server.isStopped();
	}

	/**
	 * The Wi-Fi address, or null when Wi-Fi is off or has no address.
	 */
	public static InetAddress getWifiIp() {
		WifiManager wifiManager = (WifiManager) WfileApplication.mContext.getSystemService(Context.WIFI_SERVICE);
		int ip = wifiManager.getConnectionInfo().getIpAddress();
		if (!wifiManager.isWifiEnabled() || ip == 0) {
			return null;
		}
		try {
			// WifiManager gives the address's first byte in the lowest bits.
			return InetAddress.getByAddress(new byte[] { (byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24) });
		} catch (UnknownHostException e) {
			return null;
		}
	}

	public static int getPort() {
		return PORT;
	}
}
