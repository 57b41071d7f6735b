/*
 * Runs SnsUserManager's work on the looper it is given: codes 256 to 261 and 512 to 515 start the
 * manager's own steps, 258, 259 and 262 to 264 hand results to it, and codes 1 and 2 carry
 * web-service replies. For a reply, arg1 says whether the request succeeded and arg2 which request
 * it was. On success the handler parses msg.obj, updates the manager's access key, profile, head
 * images or lists, and then raises SNSManager events. Each change made here happens one message at
 * a time on that looper.
 */
package com.solraren.sns.user;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.solraren.media.HistoryEntry;
import com.solraren.media.MediaInfo;
import com.solraren.common.UrlParams;
import com.solraren.sns.QqAuthManager;
import com.solraren.sns.SNSManager;

import java.util.List;

class UserHandler extends Handler {
	final SnsUserManager owner;
	
	UserHandler(SnsUserManager owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Unknown what codes are ignored; msg.obj must have the type each case casts it to, or a
		// ClassCastException is thrown on the looper thread.
		switch (msg.what) {
		case 256: {
			owner.startSession();
			break;
		}
		case 260: {
			owner.loadProfile();
			break;
		}
		case 261: {
			owner.loadHead();
			break;
		}
		case 512: {
			owner.requestFavorites();
			break;
		}
		case 513: {
			owner.requestRecords();
			break;
		}
		case 514: {
			owner.requestUserDetail();
			break;
		}
		case 515: {
			owner.requestLogout();
			break;
		}
		case 258: {
			owner.onSessionMessage((String)msg.obj);
			break;
		}
		case 259: {
			owner.onListMessage((List)msg.obj);
			break;
		}
		case 262: {
			owner.onAddRecord((HistoryEntry)msg.obj);
			break;
		}
		case 263: {
			owner.onAddFavorite((MediaInfo)msg.obj);
			break;
		}
		case 264: {
			owner.onRemoveFavorite((MediaInfo)msg.obj);
			break;
		}
		// web service responses: arg1 is the result, arg2 the request
		case 1:
		// Codes 1 and 2 share this path, so only arg1 and arg2 decide how a reply is handled.
		case 2: {
			switch (msg.arg1) {
			case 36865: { // request succeeded
				// arg2 values not listed below leave the inner switch without effect.
				switch (msg.arg2) {
				case 1: {
					Log.d("SNSMedia", "Login Success");
					String jsonStr = (String)msg.obj;
					// A success reply without body.accessKey counts as a failed login and clears
					// the key.
					final String token = SnsJsonParser.parseAccessKey(jsonStr);
					if (null == token) {
						Log.e("SNSMedia", "Login Failed" + jsonStr);
						owner.accessKey = null;
					} else {
						owner.accessKey = token;
						// Once the new key is stored, refreshUserInfo, loadProfile and loadHead
						// run in that order.
						owner.refreshUserInfo();
						owner.loadProfile();
						owner.loadHead();
					}
					break;
				}
				case 2: {
					Log.d("SNSMedia", "Get UserInfo Success");
					// Parses into the existing userInfo object, so keys missing from the reply
					// leave older values in place.
					SnsJsonParser.parseUserInfo((String)msg.obj, owner.userInfo);
					owner.userInfoLoaded = true;
					// While SNSManager's ready flag is set, the QQ profile's nickname, avatar URL
					// and sex override the parsed values before saving, and the flag is then
					// cleared so this runs once. Any gender other than "男", null included, maps to
					// "2".
					if (SNSManager.getInstance().ready) {
						QqAuthManager qqAuth = QqAuthManager.getInstance();
						owner.userInfo.nickName = qqAuth.getNickname();
						owner.userInfo.headUrl = qqAuth.getAvatarUrl();
						owner.userInfo.sex = "男".equals(qqAuth.getGender()) ? "1" : "2";
						owner.saveUserInfo(owner.userInfo);
						SNSManager.getInstance().ready = false;
					}
					owner.onUserInfoReady();
					// The update event is raised only while SNSManager reports online.
					if (SNSManager.getInstance().isOnline()) {
						SNSManager.getInstance().notifyEvent(161087493);
					}
					owner.userInfoLoaded = true;
					break;
				}
				case 3: {
					Log.d("SNSMedia", "Get UserHead Success");
					Bitmap orgHead = (Bitmap)msg.obj;
					// A null bitmap is ignored. Otherwise the heads rotate: the old previous
					// head's bitmaps are recycled, current becomes previous, and a new current
					// gets a copy plus an 80 by 80 rounded thumbnail.
					if (null != orgHead) {
						if (null != owner.previousHead) {
							owner.previousHead.recycleBitmaps();
							owner.previousHead = null;
						}
						owner.previousHead = owner.currentHead;
						owner.currentHead = new HeadImage(owner);
						owner.currentHead.image = UrlParams.copyBitmap(orgHead);
						owner.currentHead.thumbnail = UrlParams.createRoundedBitmap(orgHead, 80, 80, 5.0F);
						// Records which headUrl the new current image came from.
						owner.currentHeadUrl = owner.headUrl;
						if (SNSManager.getInstance().isOnline()) {
							SNSManager.getInstance().notifyEvent(161087489);
						}
						// The received bitmap is recycled only after both derived bitmaps have
						// been made from it.
						orgHead.recycle();
					}
					break;
				}
				case 4: {
					SNSManager.getInstance().notifyEvent(161087491);
					break;
				}
				case 8: {
					SNSManager.getInstance().broadcastNotify(168427522);
					break;
				}
				case 9:
					SNSManager.getInstance().broadcastNotify(168427521);
					break;
				case 16:
					SNSManager.getInstance().broadcastNotify(168427521);
					break;
				case 6:
					Log.d("SNSMedia", "Get Favorite Medias");
					String jsonStr = (String)msg.obj;
					Log.d("SNSMedia", jsonStr);
					// Cleared before parsing, so a malformed reply leaves the list empty or partly
					// filled.
					owner.favoriteMedias.clear();
					SnsJsonParser.parseMedias(jsonStr, owner.favoriteMedias);
					SNSManager.getInstance().notifyEvent(161087496);
					break;
				case 32:
					Log.d("SNSMedia", "Register Return Success");
					// parseErrorMessage gives null only for code "0"; any other result, "unknown"
					// from an unreadable reply included, goes out as the failure event's text.
					String error_reg = SnsJsonParser.parseErrorMessage((String)msg.obj);
					if (null == error_reg) {
						SNSManager.getInstance().notifyEvent(160956417);
					} else {
						SNSManager.getInstance().dispatchEvent(160956418, 0, 0, error_reg);
					}
					break;
				case 7:
					Log.d("SNSMedia", "Get Record Medias");
					// Reuses the jsonStr declared under case 6, since those unbraced cases share
					// one scope.
					jsonStr = (String)msg.obj;
					Log.d("SNSMedia", jsonStr);
					owner.recordEntries.clear();
					SnsJsonParser.parseEpisodes(jsonStr, owner.recordEntries);
					SNSManager.getInstance().notifyEvent(161087497);
					break;
				case 33:
					Log.d("SNSMedia", "Change Password Success");
					String error = SnsJsonParser.parseErrorMessage((String)msg.obj);
					if (null != error) {
						SNSManager.getInstance().dispatchEvent(160956420, 0, 0, error);
					} else {
						SNSManager.getInstance().notifyEvent(160956419);
					}
					break;
				case 36: {
					// Unlike login, a reply without a key here leaves the current accessKey
					// unchanged.
					String tempKey = SnsJsonParser.parseAccessKey((String)msg.obj);
					if (null != tempKey) {
						owner.accessKey = tempKey;
					}
					break;
				}
				case 34: {
					Log.d("SNSMedia", "CheckUser Return Success");
					String authErr = SnsJsonParser.parseErrorMessage((String)msg.obj);
					if (null == authErr) {
						SNSManager.getInstance().notifyEvent(160956433);
					} else {
						SNSManager.getInstance().dispatchEvent(160956434, 0, 0, authErr);
					}
					break;
				}
				case 5: {
					Log.d("SNSMedia", "Modify UserInfo Success");
					// User info is refreshed before the change event is raised.
					owner.refreshUserInfo();
					SNSManager.getInstance().notifyEvent(161087494);
					break;
				}
				}
				break;
			}
			case 36866: { // request failed
				// Most failures only log or raise a failure event; login and other-account login
				// also clear the access key.
				switch (msg.arg2) {
				case 1: {
					Log.e("SNSMedia", "Login Failed");
					owner.accessKey = null;
					break;
				}
				// After clearing the key this case runs on into case 2 and also writes its
				// GetUserInfo log line.
				case 36: {
					Log.e("SNSMedia", "OtherAccountLogin Failed");
					owner.accessKey = null;
					// falls through
				}
				case 2: {
					Log.e("SNSMedia", "GetUserInfo Failed");
					break;
				}
				case 3: {
					Log.e("SNSMedia", "GetUserHead Failed");
					break;
				}
				case 4: {
					SNSManager.getInstance().notifyEvent(161087492);
					break;
				}
				case 5: {
					SNSManager.getInstance().notifyEvent(161087495);
					break;
				}
				case 32: {
					Log.e("SNSMedia", "Register Failed");
					// Failed requests report this fixed text, while replies that did arrive pass
					// on the server's own message.
					SNSManager.getInstance().dispatchEvent(160956418, 0, 0, "network unconnected");
					break;
				}
				case 33: {
					Log.e("SNSMedia", "Change Password Failed");
					SNSManager.getInstance().notifyEvent(160956420);
					break;
				}
				case 34: {
					Log.e("SNSMedia", "CheckUser Failed");
					SNSManager.getInstance().dispatchEvent(160956434, 0, 0, "network unconnected");
					break;
				}
				}
				break;
			}
			}
			break;
		}
		}
	}
}
