package lanveto.just6weeks.lib.logic;

import lanveto.just6weeks.lib.R;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.samsung.zirconia.LicenseCheckListener;
import com.samsung.zirconia.Zirconia;

/**
 * The licence check of the Samsung Apps pro edition (a package name containing "pro"). The last
 * answer of the licence service is kept in the settings; nothing else writes it.
 */
public class SamsungAppsPro {

	private static final String LICENSE_VALID = "samsung_apps_pro_license_valid";
	private static boolean licenseValid = false;

	public static void loadSharedPreferences(Context context) {
		licenseValid = Global.getSettings(context).getBoolean(LICENSE_VALID, false);
	}

	private static void setLicenseValid(Context context, boolean valid) {
		licenseValid = valid;
		Global.getSettings(context).edit().putBoolean(LICENSE_VALID, valid).commit();
	}

	/**
	 * Sends 0 to the handler to go on, or 1 when the licence is refused (the caller closes).
	 */
	public static void initSamsungAppsPro(final Activity activity, final Handler handler) {
		if (!activity.getApplicationInfo().packageName.contains("pro") || licenseValid) {
			handler.sendEmptyMessage(0);
			return;
		}
		Zirconia zirconia = new Zirconia(activity);
		zirconia.setLicenseCheckListener(new LicenseCheckListener() {
			public void licenseCheckedAsValid() {
				setLicenseValid(activity, true);
				handler.sendEmptyMessage(0);
			}

			public void licenseCheckedAsInvalid() {
				setLicenseValid(activity, false);
				// A toast outlives the activity that the caller closes.
				Toast.makeText(activity, R.string.login_with_samsung_account, Toast.LENGTH_LONG).show();
				handler.sendEmptyMessage(1);
			}
		});
		zirconia.checkLicense(false, true);
	}
}
