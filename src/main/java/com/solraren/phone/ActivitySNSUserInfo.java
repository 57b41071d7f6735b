/*
 * Shows the signed-in account's profile from SNSManager in an editable form, lets the user shoot
 * or pick a new head image, crops it to a square and saves it on save. A new image takes this
 * path: takePhoto or pickPhoto, then onActivityResult, then cropImage, then onActivityResult
 * again, then saveCroppedHead. saveCroppedHead writes a JPEG into the cache directory and posts
 * headLoadedMsg to messageHandler. messageHandler also receives the SNS events that dispatch
 * forwards. headPath ties the steps together: when it is set, the save button uploads the image
 * first instead of saving directly. The activity registers as an SNSManager listener in onCreate
 * and unregisters in onDestroy.
 */
package com.solraren.phone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solraren.common.ButtonDialog;
import com.solraren.common.ButtonItem;
import com.solraren.common.LoadingDialog;
import com.solraren.common.UrlParams;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsCallback;
import com.solraren.sns.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Profile screen for the signed-in SNS account. The user can edit the fields, pick or shoot a new
 * head image, crop it, upload it and then save. SNS events reach this screen through dispatch
 * and are forwarded to messageHandler.
 */
public class ActivitySNSUserInfo extends Activity implements View.OnClickListener, SnsCallback {
	private ImageButton backButton = null;
	private ImageButton saveButton = null;
	private Button logoutButton = null;
	private ImageView headImage = null;
	private Button changePhotoButton = null;
	private TextView usernameText = null;
	private EditText nicknameEdit = null;
	private EditText emailEdit = null;
	private Button changePasswdButton = null;
	private EditText introEdit = null;
	private RadioButton maleRadio = null;
	private RadioButton femaleRadio = null;
	private RadioGroup sexGroup = null;
	
	/**
	 * Built on the first head-image click and reused after that; onDestroy dismisses it and sets
	 * it back to null.
	 */
	ButtonDialog photoMenu = null;
	
	/**
	 * Scaled head currently shown in headImage. loadHead recycles the previous bitmap before it
	 * replaces it, and onDestroy recycles the last one.
	 */
	private Bitmap headBitmap = null;
	/**
	 * Path of a decoded new head image. While it is non-null, the save button goes through
	 * uploadHead instead of saveUserInfo; loadHead resets it to null when decoding fails.
	 */
	private String headPath = null;
	/**
	 * Package-visible. saveUserInfo copies it into the request only when it is non-null and
	 * non-empty; otherwise the head address copied from the session stays as it is.
	 */
	String headUrl = null;
	
	/**
	 * Head-image message codes. 256 and 257 differ from every SNS code forwarded by dispatch, so
	 * both kinds of message can share messageHandler.
	 */
	private final int headLoadedMsg = 256;
	private final int headFailedMsg = 257;
	
	/**
	 * One handler for both the forwarded SNS events and the head-image messages; onDestroy clears
	 * pending messages and sets it to null.
	 */
	Handler messageHandler = new SnsUserInfoHandler(this);
	
	/**
	 * Created on the first showLoading call and reused for every later one.
	 */
	private LoadingDialog loadingDialog = null;

	/**
	 * Request codes for startActivityForResult; onActivityResult matches on them to send each
	 * result to its next step.
	 */
	private final int cameraRequest = 16;
	private final int pickRequest = 17;
	private final int cropRequest = 18;
	
	/**
	 * Fills the form only when SNSManager reports online; otherwise every field keeps its layout
	 * default. A null thumbnail shows the default head through showHead.
	 */
	final void loadUserInfo() {
		if (SNSManager.getInstance().isOnline() == true) {
			String account = SNSManager.getInstance().getAccountName();
			usernameText.setText(account);
			String nickname = SNSManager.getInstance().getNickname();
			nicknameEdit.setText(nickname);
			String email = SNSManager.getInstance().getSessionId();
			emailEdit.setText(email);
			Bitmap head = SNSManager.getInstance().getThumbnail();
			showHead(head);
			
			UserInfo user = SNSManager.getInstance().getCurrentSession();
			if (user != null) {
				if (user.introduction != null) {
					introEdit.setText(user.introduction);
				}
				
				// Only the string "1" checks male; any other value, null included, checks female.
				// For example, "2" or a missing sex both select the female radio.
				String sexString = user.sex;
				if ("1".equals(sexString) == true) {
					maleRadio.setChecked(true);
				} else {
					femaleRadio.setChecked(true);
				}
			}
		}
	}
	
	final void goBack() {
		finish();
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	
	/**
	 * Builds the request from a UserInfo constructed from the current session, then overwrites
	 * nickname, email, sex, introduction and, when available, headUrl from the form.
	 */
	final void saveUserInfo() {
		UserInfo user = SNSManager.getInstance().getCurrentSession();
		UserInfo params = new UserInfo(user);
		
		String nickname = nicknameEdit.getText().toString();
		params.nickName = nickname;
		String email = emailEdit.getText().toString();
		params.email = email;
		int checkedId = sexGroup.getCheckedRadioButtonId();
		// Defaults to "2" and becomes "1" only when the checked id equals the male radio. If no
		// radio is checked, getCheckedRadioButtonId returns -1, so the result is still "2".
		String sex = "2";
		if (checkedId == maleRadio.getId()) {
			sex = "1";
		}
		params.sex = sex;
		if (headUrl != null && headUrl.length() > 0) {
			params.headUrl = headUrl;
		}
		String intro = introEdit.getText().toString();
		params.introduction = intro;
 		
		// The loading dialog appears only when startTask accepts the request; a refused task
		// leaves the screen without a dialog.
		if (SNSManager.getInstance().startTask(params) == true) {
			showLoading();
		}
	}
	
	final void takePhoto() {
		// The camera writes its picture to temp.jpg on external storage. onActivityResult reads
		// that same path back for cameraRequest, so the two paths must stay the same.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // 指定调用相机拍照后照片的储存路径
	    intent.putExtra(MediaStore.EXTRA_OUTPUT,
	                    Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
	    startActivityForResult(intent, cameraRequest);
	}
	
	/**
	 * Asks the system crop activity for a 1:1 crop scaled to avatarWidth by avatarHeight (128 by
	 * 128). The result comes back inline as the "data" extra, which onActivityResult reads for
	 * cropRequest.
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", avatarWidth);
		intent.putExtra("outputY", avatarHeight);
		intent.putExtra("return-data", true);
		this.startActivityForResult(intent, cropRequest);
	}
	
	final void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, pickRequest);
	}
	
	/**
	 * Any cancelled result ends the chain at once, so a cancelled camera, pick or crop leaves the
	 * current head unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (resultCode == RESULT_CANCELED) {
	        return;
	    }
	    
	    if (requestCode == cameraRequest) {
	    	File file = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
	    	Uri uri = Uri.fromFile(file);
	    	cropImage(uri);
	    } else if (requestCode == pickRequest) {
	    	if (data != null) {
	    		// The picked image's content Uri goes straight to the crop step; a null Intent
	    		// skips cropping.
	    		cropImage(data.getData());
	        } 
	    } else if (requestCode == cropRequest) {
	    	if (data != null) {
	    		Bundle bundle = data.getExtras();
		    	if (bundle != null) {
		    		try {
		    			Bitmap head = (Bitmap) bundle.getParcelable("data");
		    			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
		    			// Compresses at JPEG quality 80 into memory. The bytes are written to disk
		    			// before the crop bitmap is recycled. Any exception in this block is
		    			// dropped and no head message is posted.
		    			head.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
		    			saveCroppedHead(outputStream);
		    			outputStream.close();
		    			head.recycle();
		    		} catch (Exception e) {
		    			
		    		}
		    	}
	    	}
	    }
	    
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Writes the bytes to a file in the cache directory named after the account, such as
	 * "<account>.jpg". Each new crop for the same account therefore overwrites the same file. On
	 * success it posts headLoadedMsg with the path in obj; if any step throws, nothing is posted.
	 */
	public void saveCroppedHead(ByteArrayOutputStream outputStream) {
		try {
			// 保存到临时文件
			String headFile = this.getCacheDir().getAbsolutePath() + "/" + SNSManager.getInstance().getAccountName() + ".jpg";
			File file = new File(headFile);
			if (file.exists() == false) {
				file.createNewFile();
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(outputStream.toByteArray());
				out.flush();
			} finally {
				out.close();
			}
			
			UrlParams.chmod("777", headFile);
			
			Message msg = new Message();
			msg.what = headLoadedMsg;
			msg.obj = headFile;
			messageHandler.sendMessage(msg);
		} catch (Exception e) {
		}
	}
	
	/**
	 * A null bitmap shows the default head drawable instead of clearing the view.
	 */
	void showHead(Bitmap headBitmap) {
		if (headBitmap == null) {
			headImage.setImageResource(R.drawable.main_menu_default_user_head);
		} else {
			headImage.setImageBitmap(headBitmap);
		}
	}
	
	/**
	 * Decodes the file with UrlParams options and replaces headBitmap with the result of
	 * UrlParams.createHeadBitmap. It records path in headPath, then recycles the decoded source.
	 * If decodeFile returns null, head.recycle throws, and the catch leaves headPath null, so the
	 * next save skips the upload.
	 */
	void loadHead(String path) {
		try {
			BitmapFactory.Options opts = UrlParams.getBitmapOptions();
			Bitmap head = BitmapFactory.decodeFile(path, opts);
			
			if (headBitmap != null) {
				headBitmap.recycle();
				headBitmap = null;
			}
			
			headBitmap = UrlParams.createHeadBitmap(head);
			headPath = path;
			headImage.setImageBitmap(headBitmap);
			head.recycle();
		} catch (Exception e) {
			headPath = null;
		}
	}
	
	/**
	 * Runs only for a non-empty headPath. It shows the loading dialog and starts OssUploadThread
	 * on its own thread; the result comes back through SnsUserInfoCallback.
	 */
	private void uploadHead() {
		if (headPath != null && headPath.length() > 0) {
			showLoading();
			OssUploadThread uploadThread = new OssUploadThread(headPath);
			uploadThread.setCallback(new SnsUserInfoCallback(this));
			uploadThread.start();
		}
	}
	
	private void openChangePassword() {
		Intent intent = new Intent();
        intent.setClass(this, ActivitySNSUserChangePasswd.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	private void showLoading() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.show();
	}
	
	/**
	 * Does nothing if showLoading was never called, because the dialog is created lazily.
	 */
	final void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
	@Override
	public void dispatch(int code, int result, int arg2, Object obj) {
		// only the SNS events this screen handles are passed to the handler
		if (code == 161021955 || code == 161087489 || code == 161087494
				|| code == 161087495 || code == 161087493) {
			if (messageHandler != null) {
				Message msg = new Message();
				msg.what = code;
				msg.arg1 = result;
				msg.arg2 = arg2;
				msg.obj = obj;
				messageHandler.sendMessage(msg);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	public void onClick(View view) {
		if (view.equals(logoutButton) == true) {
			SNSManager.getInstance().disconnect();
		} else if (view.equals(backButton) == true) {
			goBack();
		} else if (view.equals(saveButton) == true) {
			// With a new head pending, only uploadHead runs here; saveUserInfo is not called on
			// this click.
			if (headPath != null) {
				uploadHead();
			} else {
				saveUserInfo();
			}
		} else if (view.equals(changePasswdButton) == true) {
			openChangePassword();
		} else if (view.equals(nicknameEdit) == true || view.equals(introEdit) == true) {
			
		} else if (view.equals(headImage) == true || view.equals(changePhotoButton) == true) {
			if (photoMenu == null) {
				// The menu lists the camera entry first and the gallery entry second.
				// SnsUserInfoItemClickListener receives the clicks.
				List<ButtonItem> items = new ArrayList<ButtonItem>();
				items.add(new ButtonItem(getResources().getString(R.string.sns_userinfo_modify_head_camera), 0));
				items.add(new ButtonItem(getResources().getString(R.string.sns_userinfo_modify_head_photo), 0));
				photoMenu = new ButtonDialog(this, items);
				photoMenu.setOnItemClickListener(new SnsUserInfoItemClickListener(this));
			}
			photoMenu.show();
		}
	}
	
	/**
	 * Square output size that cropImage requests for the head image.
	 */
	final int avatarWidth = 128, avatarHeight = 128;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(android.graphics.PixelFormat.TRANSLUCENT);
		
		setContentView(R.layout.activity_sns_userinfo);
		logoutButton = (Button) findViewById(R.id.snsLogoutBtn);
		backButton = (ImageButton) findViewById(R.id.snsUserInfoBack);
		saveButton = (ImageButton) findViewById(R.id.snsUserInfoSave);
		changePhotoButton = (Button) findViewById(R.id.snsUserInfoChangePhotoBtn);
		usernameText = (TextView) findViewById(R.id.snsUserInfoUsername);
		nicknameEdit = (EditText) findViewById(R.id.snsUserInfoNickName);
		emailEdit = (EditText) findViewById(R.id.snsUserInfoEmail);
		changePasswdButton = (Button) findViewById(R.id.snsUserInfoChangePasswd);
		headImage = (ImageView) findViewById(R.id.snsUserInfoHead);
		introEdit = (EditText) findViewById(R.id.snsUserInfoIntro);
		maleRadio = (RadioButton) findViewById(R.id.snsUserInfoSexMale);
		femaleRadio = (RadioButton) findViewById(R.id.snsUserInfoSexFemale);
		sexGroup = (RadioGroup) findViewById(R.id.snsUserInfoSexRadioGroup);
		
		headImage.setOnClickListener(this);
		backButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		changePhotoButton.setOnClickListener(this);
		changePasswdButton.setOnClickListener(this);
		nicknameEdit.setOnClickListener(this);
		emailEdit.setOnClickListener(this);
		introEdit.setOnClickListener(this);
		
		// The listener is registered after every view is bound. loadUserInfo runs last because it
		// writes into those views.
		SNSManager.getInstance().addListener(this);
		loadUserInfo();
	}
	
	@Override
	protected void onDestroy() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (photoMenu != null) {
			photoMenu.dismiss();
			photoMenu = null;
		}
		SNSManager.getInstance().removeListener(this);
		// Pending messages are dropped and the handler is cleared. dispatch checks for null, so
		// nothing is posted after this.
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		}
		if (headBitmap != null) {
			headBitmap.recycle();
			headBitmap = null;
		}
		
		super.onDestroy();
	}
}
