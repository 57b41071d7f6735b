/*
 * Login callback for QqAuthManager: a non-empty JSON result is saved as the token and then used to
 * request user info; cancel and error are ignored.
 */
package com.solraren.sns;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

class QqLoginListener implements IUiListener {
	
	final QqAuthManager owner;
	
	QqLoginListener(QqAuthManager mgr) {
		this.owner = mgr;
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onError(UiError arg0) {
	}

	@Override
	public void onComplete(Object arg0) {
		if (arg0 != null) {
			if (((JSONObject) arg0) == null || ((JSONObject) arg0).length() == 0) {
				// empty response: nothing to save
			} else {
				this.owner.saveAuthToken((JSONObject)arg0);
				this.owner.initShareApi();
			}
		}
	}
}
