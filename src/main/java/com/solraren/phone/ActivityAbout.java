package com.solraren.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.solraren.common.ImageLoader;
import com.solraren.common.LoadingDialog;
import com.solraren.common.UrlParams;
import com.solraren.fetch.UpdateCheckThread;

public class ActivityAbout extends Activity implements OnClickListener {
	private ImageButton backButton = null;
	private Button copyrightButton = null;
	private Button upgradeCheckButton = null;
	private Button feedbackButton = null;
	private Button browseWebsiteButton = null;
	private TextView versionText = null;
	Dialog feedbackDialog = null;
	ImageLoader imageLoader = null;

	final String getTarget() {
		return UrlParams.setParam(ApiUrls.getFeedbackUrl(), "target", "Android");
	}
	
	
	final void startDownload(String link) {
		Intent intent = new Intent();
		intent.putExtra("LINK", link);	
		intent.setClass(this, ActivityDownload.class);
		
		startActivity(intent);		
	}
	
	/**
	 * Sets the slide-right animation right after finish so the screen leaves in the opposite
	 * direction to how it was opened.
	 */
	private void exitActivity() {
		finish();
		
		overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
	}
	
	// 打开版权声明界面
	private void openCopyright() {
		Intent startIntent = new Intent(this, ActivityAboutCopyright.class);		
		startActivity(startIntent);	
		
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);	
	}

	// 打开反馈输入框界面
	private void showFeedbackDialog() {
		if (feedbackDialog == null) {
			LayoutInflater factory = LayoutInflater.from(this);
			final View view = factory.inflate(R.layout.settings_about_feedback_dialog, null);
			final EditText txtFeedBack = (EditText)view.findViewById(R.id.editText_txtFeedBack);
			final EditText contactWay  = (EditText)view.findViewById(R.id.editText_contactWayFeedBack);
			final Button okButton      = (Button)view.findViewById(R.id.button_trueFeedBack);
			Button cancelButton  = (Button)view.findViewById(R.id.button_cancelFeedBack);
		    okButton.setOnClickListener(new FeedbackClickListener(this, txtFeedBack, contactWay));
		    cancelButton.setOnClickListener(new FeedbackClickListener(this, txtFeedBack, contactWay));

		    feedbackDialog = new Dialog(this, R.style.dialog_style);
		    // Side margins of 16 are raw pixel values, not dp.
		    LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    layoutParams.setMargins(16, 0, 16, 0);
		    
		    feedbackDialog.addContentView(view, layoutParams);
		    feedbackDialog.setCanceledOnTouchOutside(true);
		}		
		
		feedbackDialog.show();
	}

	// 升级检查
	UpdateCheckThread updateCheckThread = null;
	private final int codeOne = 1;
	private final int codeTwo = 2;
	LoadingDialog loadingDialog = null;
	/**
	 * loadingDialog is created in onCreate, so this must not run before it. Each call replaces
	 * updateCheckThread with a fresh thread and listener, and the earlier reference is dropped.
	 */
	private void checkUpgrade() {
		loadingDialog.show(R.string.about_upgrade_checking);

		updateCheckThread = new UpdateCheckThread(this, null);
		updateCheckThread.setListener(new AboutConnectionListener(this));
		updateCheckThread.startFetch();
	}
	
	/**
	 * NEW_TASK lets the browser open in its own task.
	 */
	private void openWebsite() {
		Intent intent = new Intent();
		intent.setData(Uri.parse("http://www.vendor.example"));
		intent.setAction(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		startActivity(intent);
	}

	/**
	 * The message has three lines, each a localized label followed by its value. For example, name
	 * "Player", version "2.0" and remarks "fixes" give one line per pair. OK starts the download
	 * of link. Cancel has an empty body, so the dialog only closes. Touching outside does not
	 * dismiss it.
	 */
	public void showUpgradeDialog(Context context, String name, String version,
			String remarks, final String link) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setIcon(android.R.drawable.ic_dialog_info);
		alertDialog.setTitle(R.string.upgrade_hint);
	
		String txtName = getString(R.string.upgrade_name);
		String txtVersion = getString(R.string.upgrade_version);
		String txtRemarks = getString(R.string.upgrade_remarks);
		
		String strMessage = txtName + name + "\n" + txtVersion + version + "\n" + 
				txtRemarks + remarks;
		alertDialog.setMessage(strMessage);
		alertDialog.setPositiveButton(R.string.common_ok,
			new Dialog.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					startDownload(link);
				}
			});
		alertDialog.setNegativeButton(context.getResources()
				.getString(R.string.common_cancel),
			new Dialog.OnClickListener() {				
				public void onClick(DialogInterface arg0, int arg1) {
				}			
			});

			alertDialog.show().setCanceledOnTouchOutside(false);
		}
	
	final static int upgradeFoundWhat = 256;
	final static int noUpgradeWhat = 257;
	/**
	 * Messages still queued here are removed in onDestroy, and the field is then set to null.
	 */
	Handler handler = new AboutHandler(this);

	public void onBackPressed() {
		exitActivity();
	}
	
	/**
	 * Tapped views are matched by resource id against the buttons found in onCreate. An id that
	 * matches none of them is ignored.
	 */
	public void onClick(View v) {
		if (v.getId() == backButton.getId()) {
			exitActivity();
		} else if (v.getId() == copyrightButton.getId()) {
			openCopyright();
		} else if (v.getId() == upgradeCheckButton.getId()) {
			checkUpgrade();
		} else if (v.getId() == feedbackButton.getId()) {
			showFeedbackDialog();
		} else if (v.getId() == browseWebsiteButton.getId()) {
			openWebsite();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because window features cannot
		// be requested once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_about);
		
		backButton = (ImageButton)findViewById(R.id.settingsAboutBack);
		backButton.setOnClickListener(this);
		
		copyrightButton = (Button)findViewById(R.id.settingsAboutCopyrightBtn);
		upgradeCheckButton = (Button)findViewById(R.id.settingsAboutUpgradecheckBtn);
		feedbackButton = (Button)findViewById(R.id.settingsAboutFeedbackBtn);
		browseWebsiteButton = (Button)findViewById(R.id.settingsAboutBrowseWebsiteBtn);
		
		MediaViewUtils.setDrawableRight(this,
				copyrightButton, R.drawable.common_arrow_right, 16, 16);
		MediaViewUtils.setDrawableRight(this,
				upgradeCheckButton, R.drawable.common_arrow_right, 16, 16);
		MediaViewUtils.setDrawableRight(this,
				feedbackButton, R.drawable.common_arrow_right, 16, 16);
		MediaViewUtils.setDrawableRight(this,
				browseWebsiteButton, R.drawable.common_arrow_right, 16, 16);
		copyrightButton.setOnClickListener(this);
		upgradeCheckButton.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);
		browseWebsiteButton.setOnClickListener(this);
		
		versionText = (TextView)findViewById(R.id.settingsAboutVersion);
		
		// If the package lookup throws, version stays null and the label keeps its text from the
		// layout. With versionName "2.1", the label reads the localized "version" string followed
		// by " v2.1".
		String version = null;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (Exception e) {		
		}
		
		if (version != null) {
			versionText.setText(getResources().getString(R.string.common_version) + " v" + version);
		}

		// The loader is started here and stopped in onDestroy. Nothing else in this class uses it.
		imageLoader = new ImageLoader();
		imageLoader.start();
		
		loadingDialog = new LoadingDialog(this);
	}

	protected void onDestroy() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		
		if (imageLoader != null) {
			imageLoader.stop();
			imageLoader = null;
		}
		
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}

		super.onDestroy();
	}
	
	
}
