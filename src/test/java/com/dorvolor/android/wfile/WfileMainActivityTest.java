/*
 * Checks the main screen apart from the FTP server: how it opens, the no-Wi-Fi dialog's two
 * choices, the help, about and feedback menu items and the ad view toggling. Menu items are picked
 * by id as Menu.FIRST plus an offset, and dialogs are read back through ShadowDialog and clicked
 * through click so their listeners run before the asserts.
 */
package com.dorvolor.android.wfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WfileMainActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Robolectric keeps the last shown dialog; each call reads it afresh, so after a second menu
	 * click it is the new dialog.
	 */
	private static AlertDialog latestDialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * AlertDialog buttons hand their listener to a posted message, so the main looper is idled to
	 * run it, with any dismiss or started activity, before the caller asserts.
	 */
	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void mainScreenOpensStopped() throws Exception {
		AndroidHost.connectWifi("10.0.0.5");
		WfileMainActivity activity = AndroidHost.launch();

		// Launching is expected to set the application's static context, which
		// FTPServerService.getWifiIp reads.
		assertNotNull(WfileApplication.mContext);
		assertEquals(R.drawable.bt_start, AndroidHost.art(activity));
		assertEquals(app.getString(R.string.stop_introduction), ((TextView) activity.findViewById(R.id.instruction)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.ip_address).getVisibility());
		assertNotNull(activity.findViewById(R.id.adView));
		// With Wi-Fi connected no dialog is expected, unlike the Wi-Fi-off case below.
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void wifiOffWarnsAndOffersExitOrActivate() {
		WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Turned off before launch so the screen meets Wi-Fi off as it opens.
		wifiManager.setWifiEnabled(false);

		WfileMainActivity leaving = AndroidHost.launch();
		assertEquals(app.getString(R.string.no_wifi_title), shadowOf(latestDialog()).getTitle().toString());
		assertEquals(app.getString(R.string.no_wifi), shadowOf(latestDialog()).getMessage().toString());
		// Positive is the exit choice, so the screen is expected to finish.
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(leaving.isFinishing());

		WfileMainActivity staying = AndroidHost.launch();
		// Negative is the activate choice: the screen stays, a toast says Wi-Fi is turning on and
		// the manager reports it enabled.
		click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(staying.isFinishing());
		assertEquals(app.getString(R.string.Turning_on_wifi), ShadowToast.getTextOfLatestToast());
		assertTrue(wifiManager.isWifiEnabled());

		WfileMainActivity.enableWiFi(staying, false);
		assertEquals(app.getString(R.string.Turning_off_wifi), ShadowToast.getTextOfLatestToast());
		assertFalse(wifiManager.isWifiEnabled());
	}

	@Test
	public void helpMenuOpensHelpScreen() {
		WfileMainActivity activity = AndroidHost.launch();
		shadowOf(activity).clickMenuItem(android.view.Menu.FIRST + 3);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
		assertEquals(app.getString(R.string.help_top_text), ((TextView) help.findViewById(R.id.help_top_text)).getText().toString());
	}

	@Test
	public void aboutShowsVersionAndOpensSite() {
		WfileMainActivity activity = AndroidHost.launch();
		shadowOf(activity).clickMenuItem(android.view.Menu.FIRST + 5);

		AlertDialog about = latestDialog();
		assertEquals(app.getString(R.string.title_about) + Constans.versionName, shadowOf(about).getTitle().toString());
		// The title is the resource text plus the version, so this trailing space is what keeps
		// them apart.
		assertTrue(app.getString(R.string.title_about).endsWith(" "));
		assertEquals(app.getString(R.string.msg_about) + "\n\n" + app.getString(R.string.site_url), shadowOf(about).getMessage().toString());
		click(about, DialogInterface.BUTTON_POSITIVE);
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(app.getString(R.string.site_url)), browser.getData());

		shadowOf(activity).clickMenuItem(android.view.Menu.FIRST + 5);
		// Negative only closes the box; no browser intent may follow.
		click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(latestDialog().isShowing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void feedbackMenuOpensFeedbackBox() {
		WfileMainActivity activity = AndroidHost.launch();
		shadowOf(activity).clickMenuItem(android.view.Menu.FIRST + 4);

		assertTrue(latestDialog().isShowing());
		// The view given through setView sits in the dialog's custom frame, and its first child is
		// expected to be the text field.
		assertTrue(((ViewGroup) latestDialog().findViewById(android.R.id.custom)).getChildAt(0) instanceof EditText);
	}

	@Test
	public void adsShowAndHide() {
		WfileMainActivity activity = AndroidHost.launch();
		activity.hideAds();
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
		activity.showAds();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
	}
}
