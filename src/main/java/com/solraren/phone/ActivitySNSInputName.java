/*
 * Collects a name on a dialog-style screen, either to create a folder or to rename an entry in a
 * device's file listing, as chosen by the OPERATE_ID extra. onCreate reads the device id, folder
 * path and original name from the intent, picks the title and icon for the operation and forces
 * the soft keyboard up. OK checks the trimmed name against FileListCache and, when the name is
 * accepted, finishes with the operation's menu id as the result code. Cancel, back and an
 * unchanged rename finish with RESULT_CANCELED. Every exit goes through finishWithResult, which
 * returns the trimmed text under FOLDER_NAME.
 */
package com.solraren.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ActivitySNSInputName extends Activity implements OnClickListener {
	
	private Button cancelButton = null;
	private Button okButton = null;
	private ImageButton cleanButton = null;
	private EditText nameInput = null;
	private TextView titleView = null;
	private ImageView iconView = null;
	
	private String deviceId = null;
	private String folderPath = null;
	private String originalName = null;
	private boolean isDir = true;
	/**
	 * Holds the menu id of the requested operation; OK reacts only when it equals the
	 * create-folder or rename id.
	 */
	private int operateId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_sns_inputname);
				
		cancelButton = (Button) findViewById(R.id.snsCreateFolderCancel);
		okButton = (Button) findViewById(R.id.snsCreateFolderOk);
		nameInput = (EditText) findViewById(R.id.snsCreateFolderName);
		cleanButton = (ImageButton) findViewById(R.id.snsCreateFolderEditClean);
		titleView = (TextView) findViewById(R.id.snsFileExplorerTitle);
		iconView = (ImageView) findViewById(R.id.snsCreateFolderIcon);
		
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		cleanButton.setOnClickListener(this);
		
		Intent intent = getIntent();
		originalName = intent.getStringExtra("FOLDER_NAME");
		if (originalName != null)
			nameInput.setText(originalName);
		isDir = intent.getBooleanExtra("IS_DIR", true);
		deviceId = intent.getStringExtra("DEVICE_ID");
		folderPath = intent.getStringExtra("FOLDER_PATH");
		operateId = intent.getIntExtra("OPERATE_ID", 0);
		
		// Any other operation id leaves the layout's default title and icon.
		if (operateId == R.id.sns_fs_createfolder){
			titleView.setText(R.string.sns_explore_fs_createfolder);
			iconView.setImageResource(R.drawable.file_explorer_createfolder);
		}else if (operateId == R.id.sns_fs_rename){
			titleView.setText(R.string.sns_explore_fs_rename);
			// A renamed file gets its icon from its original name through FileIconMapper, while a
			// directory gets the folder icon.
			if (isDir)
				iconView.setImageResource(R.drawable.file_explorer_folder);
			else
				iconView.setImageResource(FileIconMapper.getIconForFileName(originalName));
		}
		
		// Selecting all on focus lets the first keystroke replace a prefilled original name.
		nameInput.setSelectAllOnFocus(true);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(nameInput, InputMethodManager.SHOW_FORCED);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void confirmCreateFolder(){
		String folderName = nameInput.getText().toString().trim();
		
		// The name is trimmed first, so input of only spaces, such as "  ", counts as empty.
		if (folderName.length() == 0){
			CustomToast.makeText(this, getResources().getString(R.string.sns_explore_err_nameempty));
			return;
		}
		
			// The path is built by plain concatenation, so the check looks up a child entry only
			// when folderPath already ends with the separator, as in "docs/" + "a".
			boolean bExist = FileListCache.exists(deviceId, folderPath + folderName);
			if (bExist){
				CustomToast.makeText(this, folderName + " " + getResources().getString(R.string.sns_explore_err_hasexist));
				return;
			}
			
			// The name itself is not passed here; finishWithResult reads it back from the input.
			finishWithResult(R.id.sns_fs_createfolder);
	}
	
	private void confirmRename(){
		String newName = nameInput.getText().toString().trim();
		
		if (newName.length() == 0){
			CustomToast.makeText(this, getResources().getString(R.string.sns_explore_err_nameempty));
			return;
		}
		
		// An unchanged name returns the cancel code, so the caller treats it as nothing to do.
		if (newName.equals(originalName)){
			finishWithResult(RESULT_CANCELED);
			return;
		}
				
		// This check runs only after the unchanged-name case, so renaming an entry to its own name
		// is never reported as already existing.
		boolean bExist = FileListCache.exists(deviceId, folderPath + newName);
		if (bExist){
			CustomToast.makeText(this, newName + " " + getResources().getString(R.string.sns_explore_err_hasexist));
			return;
		}
		
		finishWithResult(R.id.sns_fs_rename);
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(cancelButton)){
			finishWithResult(RESULT_CANCELED);
		}else if (v.equals(okButton)){
			if (operateId == R.id.sns_fs_createfolder)
				confirmCreateFolder();
			else if (operateId == R.id.sns_fs_rename)
				confirmRename();
		}else if (v.equals(cleanButton)){
			nameInput.setText("");
		}
	}

	@Override
	public void onBackPressed() {
		finishWithResult(RESULT_CANCELED);
	}
	
	private void finishWithResult(int resultCode){
		
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard that onCreate forced up before the window goes away.
		imm.hideSoftInputFromWindow(nameInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		// The name is read and trimmed again, so the caller gets the same name the checks used,
		// even on cancel.
		String folderName = nameInput.getText().toString().trim();
		Intent intent = new Intent();
		intent.putExtra("FOLDER_NAME", folderName);
		setResult(resultCode, intent);
		finish();
		overridePendingTransition(0, R.anim.push_bottom_out);
	}
}
