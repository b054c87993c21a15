package com.dorvolor.android.wfile;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.lmmob.ad.sdk.LmMobAdRequestListener;
import com.lmmob.ad.sdk.LmMobAdView;
import com.lmmob.ad.sdk.LmMobEngine;
import com.mobclick.android.MobclickAgent;
import com.dorvolor.android.wfile.ftp.FTPServerService;

import java.net.InetAddress;

public class WfileMainActivity extends  BaseActivity implements LmMobAdRequestListener {


	private Context context;
	private ImageView startStopButton;
	private TextView ipAddress;
	private TextView instruction;
	/**
	 * Mirrors what the screen shows, not the service itself: it is set only by startedService,
	 * stopedService and onResume, and read by the click listener and onPause.
	 */
	private boolean isOn = false;
	/**
	 * Set true in onCreate only when checkWifiState passed at startup; enabling Wi-Fi from the
	 * dialog does not change it.
	 */
	private boolean wifiState = false;
	/**
	 * A single fixed ID, so each notify call replaces the previous notification instead of adding
	 * another.
	 */
	private static final int START_NOTIFICATION_ID = 1;
	/**
	 * Menu item IDs are distinct offsets from Menu.FIRST so onOptionsItemSelected can tell them
	 * apart in its switch.
	 */
	private static final int SETTING_ID = Menu.FIRST + 2;
	private static final int HELP_ID = Menu.FIRST + 3;
	private static final int FEEDBACK_ID = Menu.FIRST + 4;
	private static final int ABOUT_ID = Menu.FIRST + 5;
	private NotificationManager mNotificationManager;
	private LmMobAdView adView;	

	
	
	/**
	 * Runs once when the class loads, before any instance's onCreate inflates the layout holding
	 * the ad view.
	 */
	static
	{
		LmMobEngine.init("LMMOB_APP_ID_PLACEHOLDER");  
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// UI Display
		setContentView(R.layout.main);

		MobclickAgent.onError(this);
		MobclickAgent.update(this);
		MobclickAgent.updateOnlineConfig(this);
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog); 
		
		
		startStopButton = (ImageView) this.findViewById(R.id.start_stop_button);
		startStopButton.setOnClickListener(startStopListener);

		// Get instruction object
		instruction = (TextView) this.findViewById(R.id.instruction);
		// Get the IP address object
		ipAddress = (TextView) this.findViewById(R.id.ip_address);
		
		
		
		
		 // May be null if the layout has no such view; showAds and hideAds check for that.
		 adView = (LmMobAdView)this.findViewById(R.id.adView);
		// set up Notification Manager
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// first check wifi on/off
		if (!checkWifiState(this)) {
			// The dialog does not block, so onCreate carries on and sets the stopped state behind
			// it.
			WiFidialog();
		} else {
			wifiState = true;
		}
		
		// Initialize the button state
		stopedService();

		
		
	}

	/**
	 * Called when we are back to the main page. we make sure that the button
	 * and description show correctly.
	 **/
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Only the running case is handled; when the service is not running, the screen keeps the
		// state that onCreate or the last click left it in.
		if (FTPServerService.isRunning()) {
			// If it is running, then update the button icon and
			// instruction description
			instruction.setText(this.getString(R.string.instruction));
			ipAddress.setVisibility(View.VISIBLE);
			startStopButton.setImageResource(R.drawable.bt_stop);
			isOn = true;
			// get the IP address and show it on screen
			InetAddress address = FTPServerService.getWifiIp();
			// With no Wi-Fi address the text keeps whatever it held before.
			if (address != null) {
				ipAddress.setText("ftp://" + address.getHostAddress() + ":" + FTPServerService.getPort() + "/");
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Clears the ongoing notification when the screen leaves the foreground with the server
		// stopped; while it runs, the notification stays as its indicator. Exceptions are ignored
		// so onPause always finishes.
		try {
			if (!isOn) {
				mNotificationManager.cancelAll();
			}
		} catch (Exception e) {
		}
	}

	/** Called when application started **/
	private void startedService() {
		instruction.setText(this.getString(R.string.instruction));
		ipAddress.setVisibility(View.VISIBLE);
		startStopButton.setImageResource(R.drawable.bt_stop);
		isOn = true;
		// Posts the notification through the application context stored by WfileApplication;
		// tapping it reopens this activity.
		showNotification(WfileApplication.mContext, R.drawable.notify, getString(R.string.noti_msg));
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// A 45 ms buzz on every state change, including the initial stopedService call in
		// onCreate.
		vibrator.vibrate(45);
	}

	/** Called when application stopped **/
	private void stopedService() {
		instruction.setText(this.getString(R.string.stop_introduction));
		ipAddress.setVisibility(View.GONE);
		startStopButton.setImageResource(R.drawable.bt_start);
		isOn = false;
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(45);
	}

	/**
	 * The button listener, if it is running and used user trying to stop it,
	 * while when it is not running and user tries to start it. The button's
	 * icon can then be updated depend on the ftp service's status.
	 **/
	private final View.OnClickListener startStopListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The service is started and stopped with the application context rather than the
			// activity.
			Context context = getApplicationContext();
			Intent intent = new Intent(context, FTPServerService.class);
			if (!isOn) {
				// Starts the service only if it is not already running, so a second start is not
				// sent.
				if (!FTPServerService.isRunning()) {
					context.startService(intent);
				}
				// The address is read right after startService. If it is null, the screen goes to
				// the stopped state; otherwise the URL is shown and startedService marks the
				// screen running.
				InetAddress address = FTPServerService.getWifiIp();
				if (address != null) {
					String url = "ftp://" + address.getHostAddress() + ":" + FTPServerService.getPort() + "/";
					ipAddress.setText(url);
					startedService();
				} else {
					// stopped
					stopedService();
				}
			} else {
				// Stopping happens whenever the screen shows running, whatever the service's own
				// state.
				context.stopService(intent);
				stopedService();
			}
		}
	};




	private void WiFidialog() {

		// Exit finishes the activity, and the other button turns Wi-Fi on and closes the dialog.
		// Because the dialog is cancelable, Back dismisses it and leaves the screen open.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getString(R.string.no_wifi)).setCancelable(true)
				.setPositiveButton(this.getString(R.string.button_exit), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						WfileMainActivity.this.finish();
					}
				}).setNegativeButton(R.string.button_activate_wifi, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						enableWiFi(WfileMainActivity.this, true);
						dialog.cancel();
					}
				});
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.create();
		builder.setTitle(R.string.no_wifi_title);
		builder.show();
	}

	/**
	 * Shows a toast matching the requested state, then asks WifiManager to turn Wi-Fi on (true) or
	 * off (false).
	 */
	public static void enableWiFi(Context context, boolean state) {
		if (state) {
			Toast.makeText(context, R.string.Turning_on_wifi, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, R.string.Turning_off_wifi, Toast.LENGTH_LONG).show();
		}
		WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mWifiManager.setWifiEnabled(state);

	}

	/**
	 * Returns true only when Wi-Fi is enabled and getSSID is non-null; any exception leaves the
	 * result false.
	 */
	public static boolean checkWifiState(Context context) {
		boolean isConnect = false;
		try {
			WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
			if (mWifiManager.isWifiEnabled() && wifiInfo.getSSID() != null) {
				// wifi available
				isConnect = true;
			} else {
				// wifi off
				isConnect = false;
			}
		} catch (Exception ex) {
		}
		return isConnect;
	}

	public void showNotification(Context context, int icon, String msg) {
		// FLAG_ONGOING_EVENT keeps the notification up until code cancels it, as onPause does once
		// the server is stopped.
		Notification notifyDetails = new Notification(icon, msg, System.currentTimeMillis());
		notifyDetails.flags = Notification.FLAG_ONGOING_EVENT;

		// Both preferences default to true when never set, so the notification uses default sound
		// and vibration unless the user turned them off.
		if (prefsSound(context)) {
			notifyDetails.defaults |= Notification.DEFAULT_SOUND;
		}
		if (prefsVibrate(context)) {
			notifyDetails.defaults |= Notification.DEFAULT_VIBRATE;
		}
		Intent notifyIntent = new Intent(context, WfileMainActivity.class);
		// SINGLE_TOP with CLEAR_TOP brings an existing main screen forward instead of stacking a
		// new copy, and its onResume then refreshes the display.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 and no flags; later calls with an equal intent get a matching
		// PendingIntent.
		PendingIntent activity = PendingIntent.getActivity(context, 0, notifyIntent, 0);
		String noti_title = context.getResources().getString(R.string.noti_title);
		notifyDetails.setLatestEventInfo(context, noti_title, msg, activity);
		mNotificationManager.notify(START_NOTIFICATION_ID, notifyDetails);
	}

	/**
	 * The preference key comes from a string resource, so it matches whatever key the settings XML
	 * uses.
	 */
	public boolean prefsVibrate(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String vibrateKey = context.getResources().getString(R.string.pref_vibrate_key);
		return pref.getBoolean(vibrateKey, true);
	}

	public boolean prefsSound(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String soundKey = context.getResources().getString(R.string.pref_sound_key);
		return pref.getBoolean(soundKey, true);
	}

	/**
	 * Adds help, feedback and about items; returning true makes the menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, HELP_ID, Menu.NONE, R.string.menu_help).setIcon(android.R.drawable.ic_menu_help);
		menu.add(Menu.NONE, FEEDBACK_ID, Menu.NONE, R.string.menu_feedback).setIcon(android.R.drawable.ic_menu_add);
		menu.add(Menu.NONE, ABOUT_ID, Menu.NONE, R.string.menu_about).setIcon(android.R.drawable.ic_menu_info_details);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) 
		{
		case HELP_ID:
			doHelp();
			break;
		case FEEDBACK_ID:
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;
		case ABOUT_ID:
			AlertDialog.Builder aboutUI = new AlertDialog.Builder(this);
			// The version string is appended directly after the title text, with no separator
			// added.
			aboutUI.setTitle(new StringBuilder(getString(R.string.title_about)).append(Constans.versionName).toString());
			// Message is the about text, a blank line, then the site URL that the positive button
			// opens.
			aboutUI.setMessage(new StringBuilder(getString(R.string.msg_about)).append("\n\n").append(getString(R.string.site_url)).toString());
			aboutUI.setIcon(R.drawable.icon);
			aboutUI.setPositiveButton(R.string.button_open_browser, aboutListener);
			aboutUI.setNegativeButton(R.string.button_cancel, null);
			aboutUI.show();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	
	private final DialogInterface.OnClickListener aboutListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialogInterface, int i) 
		{
			// Visit product site
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site_url)));
			// CLEAR_WHEN_TASK_RESET lets the browser screen be dropped when the task is reset, so
			// relaunching returns to this app.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivity(intent);
		}
	};

	/**
	 * Go to help page
	 **/
	public void doHelp() {
		// ACTION_VIEW with an explicit class name opens HelpActivity directly, without intent
		// resolution.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.setClassName(this, HelpActivity.class.getName());
		startActivity(intent);
	}

	/**
	 * Failure to receive an ad leaves the ad view as it is.
	 */
	@Override
	public void adRecieveFailure() {
	}

	/**
	 * The null check covers a layout without the ad view.
	 */
	public void showAds(){
		if(adView != null){
			adView.setVisibility(View.VISIBLE);
		}
		
	}
	
	public void hideAds(){
		if(adView != null){
			adView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void adRecieveSuccess() {
		
	}
}
