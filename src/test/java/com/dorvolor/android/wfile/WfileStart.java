package com.dorvolor.android.wfile;

import android.os.Environment;
import android.widget.TextView;

import com.dorvolor.android.wfile.ftp.FTPServerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the app on Robolectric as Android would: Wi-Fi gets the address in -Dwfile.ip (this
 * machine's loopback by default), the launcher opens the main screen, Start is tapped and the FTP
 * service runs for -Dwfile.seconds seconds (60 by default) before Stop is tapped.
 * Run: mvn test -Dtest=WfileStart
 */
@RunWith(RobolectricTestRunner.class)
public class WfileStart {

	@Test
	public void run() throws Exception {
		AndroidHost.connectWifi(System.getProperty("wfile.ip", "127.0.0.1"));
		WfileMainActivity activity = AndroidHost.launch();
		ServiceController<FTPServerService> service = AndroidHost.tapStart(activity);
		System.out.println(((TextView) activity.findViewById(R.id.instruction)).getText());
		System.out.println(((TextView) activity.findViewById(R.id.ip_address)).getText());
		System.out.println("Shared folder: " + Environment.getExternalStorageDirectory());
		Thread.sleep(1000L * Integer.parseInt(System.getProperty("wfile.seconds", "60")));
		activity.findViewById(R.id.start_stop_button).performClick();
		if (service != null) {
			service.destroy();
		}
		System.out.println(((TextView) activity.findViewById(R.id.instruction)).getText());
	}
}
