/*
 * Stand-in for Samsung's licence service (com.samsung.zirconia): there is no service to ask, so
 * every check is refused. The answer comes later on the main thread, as a real check's would.
 */
package com.samsung.zirconia;

import android.app.Activity;
import android.os.Handler;

public class Zirconia {

	private Handler handler;
	private LicenseCheckListener listener;

	public Zirconia(Activity activity) {
		handler = new Handler(activity.getMainLooper());
	}

	public void setLicenseCheckListener(LicenseCheckListener listener) {
		this.listener = listener;
	}

	public void checkLicense(boolean checkOnline, boolean useCache) {
		final LicenseCheckListener checkListener = listener;
		handler.post(new Runnable() {
			public void run() {
				checkListener.licenseCheckedAsInvalid();
			}
		});
	}
}
