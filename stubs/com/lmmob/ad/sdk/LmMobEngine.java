package com.lmmob.ad.sdk;

/**
 * Stand-in for the LmMob ad SDK's engine, which no registry serves. It takes the app id and
 * fetches no ads.
 */
public class LmMobEngine {

	public static void init(String appId) {
	}
}
