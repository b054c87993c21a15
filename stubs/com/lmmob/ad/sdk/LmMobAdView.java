package com.lmmob.ad.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the LmMob ad SDK's banner view: an empty view that a layout can hold and the app
 * can show or hide. It loads and draws no ads.
 */
public class LmMobAdView extends View {

	public LmMobAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
