package com.dorvolor.android.wfile;

import android.os.Bundle;

/**
 * Shows how to use the app. Back returns to the main screen.
 */
public class HelpActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
