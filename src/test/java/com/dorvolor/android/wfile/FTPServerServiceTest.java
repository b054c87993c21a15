/*
 * Runs the FTP sharing end to end on Robolectric: each test gives Wi-Fi an address through
 * AndroidHost, opens the main screen, taps Start, then checks the screen, the notification, the
 * static isRunning state or a real FTPClient session on the port. The server lives in a static
 * field of FTPServerService, so each test keeps its ServiceController in one field and stopServer
 * destroys it, so one test's server and port never carry into the next.
 */
package com.dorvolor.android.wfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.dorvolor.android.wfile.ftp.FTPServerService;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FTPServerServiceTest {

	private final Context app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Null when tapStart found no started service, or when a test has already destroyed the
	 * service itself.
	 */
	private ServiceController<FTPServerService> service;

	@After
	public void stopServer() {
		// Destroying runs onDestroy, which stops the static server and clears it; without this the
		// listener on the fixed port could still be bound when the next test starts its own.
		if (service != null) {
			service.destroy();
		}
	}

	private String address(WfileMainActivity activity) {
		return ((TextView) activity.findViewById(R.id.ip_address)).getText().toString();
	}

	@Test
	public void startShowsAddressAndOngoingNotification() throws Exception {
		AndroidHost.connectWifi("10.0.0.5");
		WfileMainActivity activity = AndroidHost.launch();
		service = AndroidHost.tapStart(activity);

		assertTrue(FTPServerService.isRunning());
		assertEquals("ftp://10.0.0.5:" + FTPServerService.getPort() + "/", address(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ip_address).getVisibility());
		assertEquals(app.getString(R.string.instruction), ((TextView) activity.findViewById(R.id.instruction)).getText().toString());
		assertEquals(R.drawable.bt_stop, AndroidHost.art(activity));
		assertEquals(45, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		Notification n = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(R.drawable.notify, n.icon);
		assertEquals(app.getString(R.string.noti_title), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.noti_msg), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// No sound or vibrate preference is set here and both defaults are expected on; the next
		// test turns both off.
		assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults);
		assertEquals(WfileMainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void notificationFollowsSoundAndVibratePreferences() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.pref_sound_key), false)
				.putBoolean(app.getString(R.string.pref_vibrate_key), false).commit();
		AndroidHost.connectWifi("10.0.0.5");
		service = AndroidHost.tapStart(AndroidHost.launch());

		// With both preferences false the notification is expected to carry 0 rather than
		// DEFAULT_SOUND | DEFAULT_VIBRATE.
		assertEquals(0, shadowOf(notifications).getAllNotifications().get(0).defaults);
	}

	@Test
	public void withoutWifiAddressNothingIsServed() {
		// connectWifi is not called, so no address is given; getWifiIp is expected to return null,
		// and onStartCommand then calls stopSelf before any server is created.
		WfileMainActivity activity = AndroidHost.launch();
		service = AndroidHost.tapStart(activity);

		assertFalse(FTPServerService.isRunning());
		assertEquals(R.drawable.bt_start, AndroidHost.art(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.ip_address).getVisibility());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void ftpClientListsDownloadsAndUploads() throws Exception {
		File storage = Environment.getExternalStorageDirectory();
		// The anonymous user's home directory is external storage, so a file written here is what
		// the listing and download should see.
		Files.write(new File(storage, "photo.txt").toPath(), "shared".getBytes("UTF-8"));
		// Loopback passes the Wi-Fi check in onStartCommand and is also where the client below
		// connects, on this same machine.
		AndroidHost.connectWifi("127.0.0.1");
		service = AndroidHost.tapStart(AndroidHost.launch());

		FTPClient ftp = new FTPClient();
		ftp.connect("127.0.0.1", FTPServerService.getPort());
		assertTrue(ftp.login("anonymous", "guest@example.com"));
		// In passive mode the client opens the data connections to the server, so the server never
		// has to connect back to the client.
		ftp.enterLocalPassiveMode();
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		assertTrue(java.util.Arrays.asList(ftp.listNames()).contains("photo.txt"));
		ByteArrayOutputStream download = new ByteArrayOutputStream();
		assertTrue(ftp.retrieveFile("photo.txt", download));
		assertEquals("shared", download.toString("UTF-8"));
		assertTrue(ftp.storeFile("upload.txt", new ByteArrayInputStream("sent".getBytes("UTF-8"))));
		ftp.disconnect();
		assertEquals("sent", new String(Files.readAllBytes(new File(storage, "upload.txt").toPath()), "UTF-8"));
	}

	@Test
	public void secondTapStopsServerAndClosesPort() throws Exception {
		AndroidHost.connectWifi("127.0.0.1");
		WfileMainActivity activity = AndroidHost.launch();
		service = AndroidHost.tapStart(activity);
		activity.findViewById(R.id.start_stop_button).performClick();

		// Robolectric only records the stop request, so the test checks that it names
		// FTPServerService, then destroys the service as Android would; clearing the field keeps
		// stopServer from destroying it twice.
		assertEquals(FTPServerService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		service = null;
		assertFalse(FTPServerService.isRunning());
		assertEquals(R.drawable.bt_start, AndroidHost.art(activity));
		// A refused connection shows server.stop() released the port; if anything still accepts,
		// the AssertionError fails the test.
		try {
			new Socket("127.0.0.1", FTPServerService.getPort()).close();
			throw new AssertionError("port still open");
		} catch (ConnectException expected) {
		}
	}

	@Test
	public void notificationStaysWhileServerRunsAndLeadsBackToRunningScreen() throws Exception {
		AndroidHost.connectWifi("10.0.0.5");
		ActivityController<WfileMainActivity> first = Robolectric.buildActivity(WfileMainActivity.class).setup();
		service = AndroidHost.tapStart(first.get());
		first.pause().stop().destroy();
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());

		Notification n = shadowOf(notifications).getAllNotifications().get(0);
		// Building the screen from the notification's saved intent plays the user tapping it; the
		// new screen is expected to show the running look and the same address.
		ActivityController<WfileMainActivity> again = Robolectric.buildActivity(WfileMainActivity.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		assertEquals("ftp://10.0.0.5:" + FTPServerService.getPort() + "/", address(again.get()));
		assertEquals(View.VISIBLE, again.get().findViewById(R.id.ip_address).getVisibility());
		assertEquals(R.drawable.bt_stop, AndroidHost.art(again.get()));

		// Stop from the reopened screen; once it pauses, the notification is expected gone.
		again.get().findViewById(R.id.start_stop_button).performClick();
		again.pause();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}
}
