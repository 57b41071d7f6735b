/*
 * Checks once for an app upgrade. The response is parsed into config, and updateAvailable is set
 * only when the parsed package name matches this app and the version codes call for an update.
 * Callers read isUpdate and getConfig after the thread finishes; before that they see false and an
 * empty UpgradeInfo.
 */
package com.solraren.fetch;

import android.content.Context;
import android.content.pm.PackageManager;

import com.solraren.data.UpgradeInfo;
import com.solraren.phone.ApiUrls;

public class UpdateCheckThread extends FetchThread {
	
	private UpgradeInfo config = new UpgradeInfo();
	private boolean updateAvailable = false;
	
	public UpdateCheckThread(Context context, String cachePath) {
		super(context, ApiUrls.getUpgradeCheckUrl(), cachePath);
	}
	
	private boolean isNewerVersion(UpgradeInfo info) {
		
		boolean yes = false;
		String localPackageName = getContext().getPackageName();
		if (info.packageName != null && info.packageName.equalsIgnoreCase(localPackageName)) {
			try {
				int localVersionCode = 
						getContext().getPackageManager().getPackageInfo(localPackageName, 0).versionCode;
				int newVersionCode = Integer.parseInt(info.versionCode);
				// When enforce is "true", any different version code counts as an update,
				// including a lower one; otherwise only a higher one does. For example, local 12
				// against remote 10 is an update only when enforced.
				if ("true".equals(info.enforce)) {
					yes = (localVersionCode != newVersionCode);
				} else {
					yes = (localVersionCode < newVersionCode);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return yes;
	}
	
	private void handleResponse(String body) {
		
		if (UpgradeInfo.parseUpgradeInfo(config, body)) {
			updateAvailable = isNewerVersion(config);
		} else {
			updateAvailable = false;
		}
	}

	@Override
	protected void onData(String data) {
		
		try {
			this.handleResponse(data);
		} catch (Exception ex) {

		}
	}

	public boolean isUpdate() {
		return updateAvailable;
	}
	
	public UpgradeInfo getConfig() {
		return config;
	}
}
