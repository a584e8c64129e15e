/*
 * Stand-in for the old AdMob SDK (com.google.ads): a full-screen ad with no ad server. A load fills
 * it with an empty ad; showing it presents and closes it at once. The listener is told on the main
 * thread, after the calling code returns.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private volatile boolean ready;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
		ready = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				adListener.onReceiveAd(InterstitialAd.this);
			}
		});
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		ready = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				adListener.onPresentScreen(InterstitialAd.this);
				adListener.onDismissScreen(InterstitialAd.this);
			}
		});
	}
}
