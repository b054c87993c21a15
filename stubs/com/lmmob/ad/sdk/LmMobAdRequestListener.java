package com.lmmob.ad.sdk;

/**
 * Stand-in for the LmMob ad SDK's listener interface. With no ad server, neither callback is
 * ever called.
 */
public interface LmMobAdRequestListener {

	void adRecieveFailure();

	void adRecieveSuccess();
}
