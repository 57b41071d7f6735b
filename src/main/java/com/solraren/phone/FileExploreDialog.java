/*
 * Shows a file-browsing dialog with two modes chosen by accountKey. With an empty key it walks the
 * local file system and lets the user tick files; with a key it browses a remote listing through
 * FileListCache and SnsFileSystem and lets the user pick the current folder. The entries list is
 * shared with FileListAdapter2, which renders it, so each change to it is followed by
 * notifyDataSetInvalidated. show posts a message that makes FileExploreHandler call
 * loadRootEntries. After that, folder taps go through openEntry in local mode or browseEntry in
 * remote mode. Remote listings arrive through dispatch, wait one second on the handler, are cached
 * and are shown by loadPath.
 */
package com.solraren.phone;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solraren.common.LoadingDialog;
import com.solraren.sns.FileEntry;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsCallback;
import com.solraren.sns.SnsFileSystem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FileExploreDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener,SnsCallback {
	@SuppressWarnings("unused")
	private final String tag = "XFileExploreDialog";
	private List<String> filterExtensions = new ArrayList<String>();
	/**
	 * 0x0101 equals 257, the case that FileExploreHandler answers with loadRootEntries.
	 */
	private final int loadMessageWhat = 0x0101;
	private TextView pathText = null;
	private ListView fileList = null;
	private FileListAdapter2 adapter = null;
	/**
	 * Shared with FileListAdapter2 and FileExploreHandler. After a folder is opened, position 0
	 * holds a ".." entry; the root listing has none.
	 */
	List<FileEntry> entries = new ArrayList<FileEntry>();
	/**
	 * FileExploreHandler caches remote results under this value, so it must be set before a
	 * listing request is sent. When no roots exist it holds the no-device message instead of a
	 * path.
	 */
	String currentPath = "";
	/**
	 * Filled by loadRootEntries. isRootPath compares against these to decide when ".." returns to
	 * the root list.
	 */
	private List<FileEntry> rootEntries = new ArrayList<FileEntry>();
	private OnPathsSelectedListener selectListener = null;
	String accountKey = null;
	private int actionId = -1;
	private Button createFolderButton = null;
	private Button selectButton = null;
	/**
	 * Entries ticked in local mode. They are looked up with List.contains, so FileEntry equality
	 * decides what counts as a duplicate.
	 */
	private List<FileEntry> selectedEntries = new ArrayList<FileEntry>();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private LoadingDialog progressDialog = null;
	private boolean multiSelect = false;
	
	public FileExploreDialog(Context context,String accountKey,int actionId) {
		super(context,R.style.dialog_translucent);
		this.accountKey = accountKey;
		this.actionId = actionId;
		this.setCanceledOnTouchOutside(true);
	}

	@Override
	public void dismiss() {
		// Only remote mode registered a listener in show, so only remote mode unregisters.
		if (!isKeyEmpty()) {
			SNSManager.getInstance().removeListener(this);
		}
		// Drops the pending root-load message and any delayed listing messages, so none of them
		// runs after the dialog is gone.
		if (handler != null) handler.removeCallbacksAndMessages(null);
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Local mode returns the localPath of every ticked entry. Nothing is reported when none is
		// ticked, but the dialog still closes.
		if (v.getId() == selectButton.getId()) {
			if (isKeyEmpty()) {
				if (selectedEntries.size() > 0) {
					List<String> list = new ArrayList<String>();
					for(FileEntry e : selectedEntries) {
						list.add(e.localPath);
					}
					if (selectListener != null) {
						selectListener.onPathsSelected(actionId, list);
					}
				}
				this.dismiss();
			}
			else {
				// Remote mode returns the folder being viewed. At "/" the button reads cancel and
				// only dismisses.
				if (!"/".equals(currentPath)) {
					List<String> list = new ArrayList<String>();
					list.add(currentPath);
					if (selectListener != null) {
						selectListener.onPathsSelected(actionId, list);
					}
				}
				this.dismiss();
			}
		}
	}

	@Override
	protected void  onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.dialog_local_file_explore);
        
        DisplayMetrics dm = this.getContext().getResources().getDisplayMetrics();
        Window win = this.getWindow();
        WindowManager.LayoutParams winlp = win.getAttributes();
        int w = 0;
        int h = 0;
        // Keeps a 3:4 box inside the screen less 60 dp. In landscape the height sets the width;
        // otherwise the width sets the height. If 60 dp is 180 px on a 1080x1920 portrait screen,
        // w is 900 and h is 1200.
        if (dm.widthPixels > dm.heightPixels) {
        	h = dm.heightPixels - MediaViewUtils.dpToPx(this.getContext(), 60);
        	w = (h * 4) / 3;
        }
        else {
        	w = dm.widthPixels - MediaViewUtils.dpToPx(this.getContext(), 60);
        	h = (w * 4) / 3;
        }
        winlp.width = w;
        winlp.height = h;

        win.setAttributes(winlp);
        
        String title = this.getContext().getResources().getString(R.string.local_file_explore_title);
        // With no filter extensions the title ends with "[  *.*  ]".
        this.setTitle(title + "    [  " + this.getFilterLabel() + "  ]");
        
        pathText = (TextView)this.findViewById(R.id.textCurPath);
        fileList = (ListView)this.findViewById(R.id.listFiles);
        fileList.setOnItemClickListener(this);
        adapter = new FileListAdapter2(this);
        fileList.setAdapter(adapter);
        
        createFolderButton = (Button)this.findViewById(R.id.btnCreateFolder);
        selectButton = (Button)this.findViewById(R.id.btnSelect);
        selectButton.setOnClickListener(this);
        this.refreshButtons();
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position  >= 0 && position < entries.size()) {
			if (isKeyEmpty()) {
				FileEntry entry = entries.get(position);
				if (entry.isDirectory) {
					// The entry is a directory here, so openEntry returns true and the dialog
					// stays open.
					if (!openEntry(entry)) this.dismiss();
				}
				else {
					// Tapping a file row acts like tapping its check button, which is looked up
					// inside the row view.
					this.toggleItemCheck(view.findViewById(R.id.item_check));
				}
			}
			else {
				// In remote mode files cannot be selected; only folders react.
				FileEntry entry = entries.get(position);
				if (entry.isDirectory) {
					this.browseEntry(entry);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes the whole dialog rather than going up one folder.
			this.dismiss();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Reads the FileEntry that FileListAdapter2 stored in the button's tag. Folders toggle only
	 * when multiSelect is on, and files only when it is off. Any failure, such as a view that is
	 * not an ImageButton, is swallowed.
	 */
	void toggleItemCheck(View view) {
		try {
			ImageButton button = (ImageButton)view;
			FileEntry cloudFileInfo = (FileEntry)button.getTag();
			if (cloudFileInfo.isDirectory) {
				if (multiSelect) {
					if (isSelected(cloudFileInfo)) {
						selectedEntries.remove(cloudFileInfo);
						button.setImageResource(R.drawable.common_icon_checkednone);
					}
					else {
						selectedEntries.add(cloudFileInfo);
						button.setImageResource(R.drawable.common_icon_checkedall);
					}
				}
			}
			else {
				if (multiSelect) return;
				if (!isSelected(cloudFileInfo)) {
					selectedEntries.add(cloudFileInfo);
					button.setImageResource(R.drawable.common_icon_checkedall);
				}
				else {
					selectedEntries.remove(cloudFileInfo);
					button.setImageResource(R.drawable.common_icon_checkednone);
				}
			}
			// Updates the ticked count shown on the select button.
			this.refreshButtons();
		} catch (Exception e) {}
	}
	
	boolean isSelected(FileEntry cloudFileInfo) {
		return selectedEntries.contains(cloudFileInfo);
	}
	private String getFilterLabel() {
		String str = null;
		// For the extensions jpg and png the label is "jpg | png".
		if (this.filterExtensions.size() == 0) {
			str = "*.*";
		} else {
			str = "";
			for (String ext : this.filterExtensions) {
				if (str.length() > 0) str = str + " | ";
				str += ext;
			}
		}
		return str;
	}
	/**
	 * Lists a local folder into entries and returns false only for a null or non-directory entry.
	 * Each entry keeps both a local path and a peer path built from peerPath, which must end in
	 * "/" for the names to join correctly. Folder paths get a trailing "/".
	 */
	private boolean openEntry(FileEntry entry) {
		if (entry != null && entry.isDirectory) {
			String path = entry.localPath;
			String peerPath = entry.path;
			// At a root, ".." goes back to the root list. Otherwise the target is getParentPath
			// applied twice to a path of the form folder + "../".
			if (entry.isDirectory && entry.name.equals("..")) {
				if (this.isRootPath(currentPath)) {
					this.loadRootEntries();
					return true;
				}
				path = FileListCache.getParentPath(FileListCache.getParentPath(entry.localPath));
				peerPath = FileListCache.getParentPath(FileListCache.getParentPath(entry.path));
			}
			this.setCurrentPath(peerPath);
			this.entries.clear();
			try {
				File dir = new File(path);
				// listFiles returns null for an unreadable folder. The loop then throws, the catch
				// swallows the exception, and only ".." is listed.
				File[] files = dir.listFiles();
				for(File f : files) {
					FileEntry e = new FileEntry();
					e.name = f.getName();
					e.isDirectory = f.isDirectory();
					e.localPath = f.getAbsolutePath() + (e.isDirectory?"/":"");
					e.path = peerPath + e.name + (e.isDirectory?"/":"");
					e.size = 0;
					e.modified = this.dateFormat.format(new Date(f.lastModified()));
					e.children = null;
					entries.add(e);
				}
			}
			catch(Exception e) {
			}
			// Sorting comes first and ".." is inserted at position 0 afterwards, so it stays at
			// the top.
			FileListCache.sortEntries(entries);
			// add ".." entry.
			FileEntry temp = new FileEntry();
			temp.name = "..";
			temp.isDirectory = true;
			temp.localPath = path + "../";
			temp.path = peerPath + "../";
			temp.size = 0;
			temp.modified = dateFormat.format(new Date());
			temp.children = null;
			entries.add(0, temp);
			this.adapter.notifyDataSetInvalidated();
			return true;
		}
		return false;
	}
	/**
	 * Remote counterpart of openEntry. A cached folder is shown at once. Otherwise a progress
	 * dialog appears and a listing request is sent; its reply reaches loadPath through dispatch
	 * and FileExploreHandler.
	 */
	private void browseEntry(FileEntry entry) {
		String path = entry.path;
		if (entry.isDirectory && "..".equals(entry.name)) {
			if (this.isRootPath(currentPath)) {
				this.loadRootEntries();
				return;
			}
			path = FileListCache.getParentPath(FileListCache.getParentPath(path));
		}
		// Cache keys end in "/", so "/a" and "/a/" hit the same entry.
		if (!path.endsWith("/")) path += "/";
		List<FileEntry> cache = FileListCache.getEntries(accountKey, path);
		// Set before the request is sent, so FileExploreHandler stores the reply under this
		// folder.
		setCurrentPath(path);
		if (cache != null) {
			this.loadPath(path);
		}
		else {
			this.showProgress();
			SnsFileSystem.getInstance().sendListBySession(accountKey, path);
		}
	}
	@Override
	public void show() {
		// The view must exist before loadRootEntries runs, so the roots load through the handler
		// after show.
		super.show();
		handler.sendEmptyMessage(loadMessageWhat);
		if (!isKeyEmpty()) SNSManager.getInstance().addListener(this);
	}
	/**
	 * Shows the cached listing for path with ".." on top. On a cache miss entries is left
	 * unchanged, but the label and buttons are still updated. The remote ".." entry has no
	 * localPath because browseEntry uses only path.
	 */
	void loadPath(String path) {
		List<FileEntry> cache = FileListCache.getEntries(accountKey, path);
		setCurrentPath(path);
		if (cache != null) {
			entries.clear();
			entries.addAll(cache);
			// add ".." entry.
			FileEntry temp = new FileEntry();
			temp.name = "..";
			temp.isDirectory = true;
			temp.path = path + "../";
			temp.size = 0;
			temp.modified = dateFormat.format(new Date());
			temp.children = null;
			entries.add(0, temp);
			adapter.notifyDataSetInvalidated();
		}
		refreshButtons();
	}
	public void setOnSelectListener(OnPathsSelectedListener listener) {
		this.selectListener = listener;
	}
	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}
	/**
	 * A trailing slash is added to both sides, so "/sd" matches a root of "/sd/".
	 */
	private boolean isRootPath(String path) {
		if (rootEntries != null) {
			if (!path.endsWith("/")) path += "/";
			for (FileEntry root : rootEntries) {
				String p = root.path;
				if (!p.endsWith("/")) p += "/";
				if (path.equals(p)) return true;
			}
			return false;
		}
		else {
			return false;
		}
	}
	private void refreshButtons() {
		// For the upload action the button shows the ticked count: three ticked files give the
		// upload label followed by " (3)". In multiSelect mode it shows the sns_explore_menu_down
		// string instead.
		if (actionId == R.id.sns_fs_upload) {
			createFolderButton.setVisibility(View.GONE);
			String text = getContext().getResources().getString(R.string.sns_explore_menu_upload);
			String labelText = text + " (" + this.selectedEntries.size() + ")";
			if (multiSelect) text = getContext().getResources().getString(R.string.sns_explore_menu_down);
			else text = labelText;
			selectButton.setText(text);
			selectButton.setVisibility(View.VISIBLE);
		}
		else {
			// At "/" the select button only closes the dialog, so it is labelled cancel.
			if ("/".equals(currentPath)) {
				selectButton.setText(R.string.common_cancel);
			}
			else {
				selectButton.setText(R.string.common_select);
			}
			createFolderButton.setVisibility(View.GONE);
		}
	}
	  /**
	   * Created at construction and bound to the thread that builds the dialog.
	   */
	  private Handler handler = new FileExploreHandler(this);
	/**
	 * Local mode asks SnsFileSystem for its roots. Remote mode uses the cached "/" listing, or an
	 * empty list when there is none. The root list has no ".." entry.
	 */
	final void loadRootEntries() {
		List<FileEntry> roots = null;
		if (isKeyEmpty()) {
			roots = SnsFileSystem.getInstance().getRoots();
		}
		else {
			roots = FileListCache.getEntries(this.accountKey, "/");
			if (roots == null) roots = new ArrayList<FileEntry>();
		}
		rootEntries.clear();
		rootEntries.addAll(roots);
		entries.clear();
		entries.addAll(rootEntries);
		FileListCache.sortEntries(entries);
		adapter.notifyDataSetInvalidated();
		// With no roots the label shows the no-device string, and currentPath holds that text
		// rather than a path.
		if (entries.size() == 0) {
			String msg = this.getContext().getResources().getString(R.string.local_file_explore_nodevice);
			this.setCurrentPath(msg);
		}
		else {
			this.setCurrentPath("/");
		}
		this.refreshButtons();
	}
	private void setCurrentPath(String path) {
		currentPath = path;
		// Local mode puts the sns_explore_local string in front, giving a label of the form
		// "<label>: /sdcard/".
		if (this.isKeyEmpty()) {
			String fixed = getContext().getResources().getString(R.string.sns_explore_local);
			pathText.setText(fixed + ": " + path);
		}
		else {
			pathText.setText(path);
		}
	}
	final boolean isKeyEmpty() {
		return accountKey == null || accountKey.length() == 0;
	}
	@Override
	public void dispatch(int what, int arg1, int arg2,	Object obj) {
		// The ten codes from 0x0B001001 to 0x0B00100A are reposted to the handler one second later
		// with all their arguments; other codes are ignored. FileExploreHandler acts on two of
		// them.
		switch(what) {
		case 0x0B001001:
		case 0x0B001002:
		case 0x0B001003:
		case 0x0B001004:
		case 0x0B001005:
		case 0x0B001006:
		case 0x0B001007:
		case 0x0B001008:
		case 0x0B001009: 
		case 0x0B00100A:
			if (this.handler != null) {
	            Message localMessage = new Message();
	            localMessage.what = what;
	            localMessage.arg1 = arg1;
	            localMessage.arg2 = arg2;
	            localMessage.obj = obj;
	            handler.sendMessageDelayed(localMessage, 1000L);
			}
			break;
		}
		
	}

	  final void hideProgress() {
	    if (this.progressDialog != null)
	      this.progressDialog.dismiss();
	  }
	  /**
	   * One LoadingDialog is reused across requests.
	   */
	  private void showProgress() {
	    if (this.progressDialog == null) {
	      this.progressDialog = new LoadingDialog(getContext());
	    }
	    this.progressDialog.show();
	  }
	  
	  /**
	   * True when the path of any ticked entry starts with the folder's path. For example, a
	   * ticked "/sd/a/b.txt" lies under the folder "/sd/a/". The adapter shows such folders as
	   * partly checked.
	   */
	  final boolean hasSelectedChild(FileEntry entry) {
		  for(FileEntry e : selectedEntries) {
			  if(e.path.startsWith(entry.path)) return true;
		  }
		  return false;
	  }
}
