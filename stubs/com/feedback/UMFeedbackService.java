package com.feedback;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small working replacement for the feedback SDK, which no registry serves. The feedback box keeps
 * what the user sends in the app's files folder, where the real SDK would send it to its server;
 * with no server, no reply ever comes, so no reply notification is shown.
 */
public class UMFeedbackService {

	private static final String FEEDBACK_FILE = "feedback.txt";

	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

	public static void openUmengFeedbackSDK(final Context context) {
		final EditText text = new EditText(context);
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("Feedback").setView(text)
				.setPositiveButton("Send", null).setNegativeButton("Cancel", null).show();
		// Set after show, so that Send keeps the box open when it refuses empty text.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String feedback = text.getText().toString().trim();
				if (feedback.length() == 0) {
					Toast.makeText(context, "Please write your feedback first", Toast.LENGTH_SHORT).show();
					return;
				}
				try (FileOutputStream out = context.openFileOutput(FEEDBACK_FILE, Context.MODE_APPEND)) {
					out.write((feedback + "\n").getBytes("UTF-8"));
					Toast.makeText(context, "Thank you for your feedback", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				} catch (IOException e) {
					Toast.makeText(context, "Feedback could not be saved", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
