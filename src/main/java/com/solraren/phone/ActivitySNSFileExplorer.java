/*
 * Shows a directory browser for the files on one remote SNS device, chosen by the DEVICE_ID intent
 * extra. Listings come from FileListCache when present; otherwise a list, mkdir, move or remove
 * request goes to SnsFileSystem, and its request id keys a PendingOperation in pendingTasks.
 * Replies arrive through dispatch and are handed to messageHandler, which also receives error
 * texts and the names returned by ActivitySNSInputName. Uploads and downloads are recorded per
 * device alias in SNSFileTransService.groupMembers, which rejects duplicate paths, and are then
 * started through SnsFileTransClient or SnsFileSystem. Navigation keeps a back stack and a forward
 * stack of paths, and currentPath always ends with "/".
 */
package com.solraren.phone;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solraren.common.AppSettings;
import com.solraren.common.ButtonClickListener;
import com.solraren.common.ButtonDialog;
import com.solraren.common.ButtonItem;
import com.solraren.common.LoadingDialog;
import com.solraren.sns.FileEntry;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsCallback;
import com.solraren.sns.SnsDevice;
import com.solraren.sns.SnsFileSystem;
import com.solraren.sns.file.DownloadFile;
import com.solraren.sns.file.FileSender;
import com.solraren.sns.file.TransferFileUtil;
import com.solraren.sns.file.service.SNSFileTransService;
import com.solraren.sns.file.service.SnsFileTransClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivitySNSFileExplorer extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, ButtonClickListener, OnPathsSelectedListener, OnResourceSelectedListener,
		SnsCallback {

	// 活动返回
	private ImageButton backButton = null;
	// 主菜单
	private ImageButton menuButton = null;

	// 文件管理器界面

	// 文件列表数据
	List<FileEntry> fileList = new ArrayList<>();

	/**
	 * Only one of listView and gridView is visible at a time, chosen by listMode; the upload list
	 * replaces both while it is shown.
	 */
	private ListView listView = null;
	private GridView gridView = null;

	// 文件上传任务队列
	static List<FileSender> uploadTasks = new ArrayList<>();
	/**
	 * The upload list view has no click listeners. It is shown by the upload list button and
	 * hidden again by refreshList and updateListGridView.
	 */
	private ListView uploadListView = null;

	// 当前视图列表是否列表模式
	private boolean listMode = true;

	// 列表适配器
	private FileListAdapter listAdapter = null;
	// 表格适配器
	private FileListAdapter gridAdapter = null;
	// 上传列表适配器
	private UploadListAdapter uploadAdapter = null;

	// 工具栏按钮

	// 后退
	private ImageButton backwardButton = null;
	// 前进
	private ImageButton forwardButton = null;
	// 刷新
	private ImageButton refreshButton = null;
	// 设置视图类型
	private ImageButton viewTypeButton = null;
	// 显示上传列表
	ImageButton uploadListButton = null;

	// 当前路径指示
	TextView pathText = null;

	// 上传按钮
	private ImageButton uploadButton = null;
	// 新建文件夹按钮
	private ImageButton createFolderButton = null;

	// 当前对应设备
	SnsDevice device = null;

	// 当前在根目录
	boolean atRoot = false;

	// 当前所在路径
	String currentPath = "/";

	// 后退栈
	private List<String> backStack = new ArrayList<>();
	// 前进栈
	private List<String> forwardStack = new ArrayList<>();

	// 非模态等待框
	private LoadingDialog progressDialog = null;

	// 文件菜单对话框
	private ButtonDialog fileMenu = null;

	// 视图类型选择窗口
	private ResourceSelectorDialog2 viewTypePopup = null;

	// 当前选中的文件
	private FileEntry selectedFile = null;

	// 主菜单对话框
	private ButtonDialog mainMenu = null;

	// 文件夹命名请求
	private final int REQUEST_INPUT_NAME = 16;

	// 文件夹已经创建消息
	private final int MSG_FOLDER_CREATED = 256;
	// 文件夹已经改名消息
	private final int MSG_FOLDER_RENAMED = 257;

	// 等待处理任务，key为requestId
	Map<String, PendingOperation> pendingTasks = new HashMap<>();

	// 提示再次后退退出的标记
	private boolean exitPending = false;

	// 操作完成回调
	Handler callbackHandler = new FileExplorerHandler(this);
	// 主线程消息处理
	private Handler messageHandler = new FileExplorerHandler2(this);

	/**
	 * 刷新文件列表
	 *
	 * @param loadCache 是否从缓存加载
	 */
	void refreshList(boolean loadCache) {
		// atRoot decides whether upload and new-folder actions are offered, which main menu items
		// appear, whether long-pressing a folder opens the file menu, and whether the back key
		// navigates up.
		atRoot = "/".equals(currentPath);

		List<FileEntry> entries = FileListCache.getEntries(device.alias, currentPath);

		// The cache is used only when the caller allows it and the cache holds this path.
		// Otherwise a fresh listing is requested and fileList stays unchanged until the reply is
		// handled.
		if (null != entries && loadCache) {
			fileList.clear();
			fileList.addAll(entries);
			notifyAdapters();
			pathText.setText(currentPath);
		} else {
			showProgress();

			// The returned id is the key under which the PendingOperation records which path this
			// listing was requested for.
			String requestId = SnsFileSystem.getInstance().sendList(device, currentPath);

			PendingOperation op = new PendingOperation(this);
			op.path = currentPath;
			pendingTasks.put(requestId, op);
		}

		// Any navigation or refresh cancels a pending "press back again to exit", so the user must
		// press back twice again.
		exitPending = false;

		// The root is a device-level view, so uploading into it and creating folders in it are not
		// offered.
		if (atRoot) {
			if (uploadButton.getVisibility() != View.GONE) {
				uploadButton.setVisibility(View.GONE);
			}

			if (createFolderButton.getVisibility() != View.GONE) {
				createFolderButton.setVisibility(View.GONE);
			}
		} else {
			if (uploadButton.getVisibility() != View.VISIBLE) {
				uploadButton.setVisibility(View.VISIBLE);
			}

			if (createFolderButton.getVisibility() != View.VISIBLE) {
				createFolderButton.setVisibility(View.VISIBLE);
			}
		}

		// A refresh always returns from the upload list to the file view chosen by listMode.
		if (uploadListView.getVisibility() != View.GONE) {
			uploadListView.setVisibility(View.GONE);
		}

		if (listMode) {
			if (gridView.getVisibility() != View.GONE) {
				gridView.setVisibility(View.GONE);
			}
			if (listView.getVisibility() != View.VISIBLE) {
				listView.setVisibility(View.VISIBLE);
			}
		} else {
			if (listView.getVisibility() != View.GONE) {
				listView.setVisibility(View.GONE);
			}
			if (gridView.getVisibility() != View.VISIBLE) {
				gridView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 判断传输任务是否已在上传任务队列中
	 */
	private boolean isTaskQueued(DownloadFile downloadFile) {
		// A queued sender counts as the same task when its file path equals the record's path and
		// its getFileMd5 value ends with the record's getUrl value.
		for (FileSender task : uploadTasks) {
			if (task.getFilePath().equals(downloadFile.getFilePath())
					&& task.getFileMd5().endsWith(downloadFile.getUrl())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 把路径加入当前设备的传输列表
	 *
	 * @return 已在列表中时返回提示信息，否则返回null
	 */
	private String queueUpload(String targetPath) {
		String result = null;

		// groupMembers is shared through the service and keyed by device alias. A path already
		// listed for this device is refused with a message, so the same target is never queued
		// twice.
		List<String> tasks = SNSFileTransService.groupMembers.get(device.alias);
		if (null != tasks && tasks.contains(targetPath)) {
			result = "文件" + targetPath + "已经在上传列表..";
		} else {
			if (null == tasks) {
				tasks = new ArrayList<>();
			}

			tasks.add(targetPath);
		}

		// The list is put back even when it already existed, because a freshly created list would
		// otherwise never reach the map.
		SNSFileTransService.groupMembers.put(device.alias, tasks);

		return result;
	}

	/**
	 * 处理后退按钮
	 */
	private void handleBack() {
		// The first press only arms the exit and shows a hint; the second press, with no refresh
		// in between, finishes the activity.
		if (!exitPending) {
			exitPending = true;

			CustomToast.makeText(this, getResources().getString(R.string.toast_press_key_back_again_exit_play));
		} else {
			finish();
			overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		setContentView(R.layout.activity_sns_fileexplorer);

		// 得到设备ID参数
		String deviceId = getIntent().getStringExtra("DEVICE_ID");

		device = SNSManager.getInstance().getDeviceByName(deviceId);

		// Without a known device nothing else is set up. onDestroy still runs after finish, so its
		// cleanup steps must tolerate unset fields.
		if (null == device) {
			CustomToast.makeText(this, getResources().getString(R.string.sns_explore_err_nodevice));
			finish();
			return;
		}

		backButton = (ImageButton) findViewById(R.id.snsFileExplorerBack);
		backButton.setOnClickListener(this);

		menuButton = (ImageButton) findViewById(R.id.snsFileExplorerMenu);
		menuButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.snsFileExplorerList);

		// The same FileListAdapter class serves both views; the boolean selects list layout (true)
		// or grid layout (false).
		listAdapter = new FileListAdapter(this, true);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		gridView = (GridView) findViewById(R.id.snsFileExplorerGrid);

		gridAdapter = new FileListAdapter(this, false);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);

		uploadListView = (ListView) findViewById(R.id.snsFileUploadList);
		uploadAdapter = new UploadListAdapter(this);
		uploadListView.setAdapter(uploadAdapter);

		backwardButton = (ImageButton) findViewById(R.id.snsFileExplorerBtnBackward);

		forwardButton = (ImageButton) findViewById(R.id.snsFileExplorerBtnForward);

		refreshButton = (ImageButton) findViewById(R.id.snsFileExplorerBtnRefresh);

		viewTypeButton = (ImageButton) findViewById(R.id.snsFileExplorerBtnViewType);

		uploadListButton = (ImageButton) findViewById(R.id.snsFileExplorerBtnUploadList);

		uploadButton = (ImageButton) findViewById(R.id.snsFileExplorerBtnUpload);

		createFolderButton = (ImageButton) findViewById(R.id.snsFileExplorerBtnCreateFolder);

		backwardButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		viewTypeButton.setOnClickListener(this);
		uploadListButton.setOnClickListener(this);
		uploadButton.setOnClickListener(this);
		createFolderButton.setOnClickListener(this);

		pathText = (TextView) findViewById(R.id.snsFileCurrentPathText);

		progressDialog = new LoadingDialog(this);

		// Both stacks are empty at this point, so both navigation buttons start disabled.
		updateNavButtons();

		// listMode must be read from settings before updateListGridView, because that method shows
		// the view matching it.
		listMode = AppSettings.getFilesystemViewList();
		updateListGridView();

		SNSManager.getInstance().addListener(this);

		currentPath = "/";
		// The first listing starts at the root and may come from the cache, so returning to a
		// device already browsed shows its entries at once.
		refreshList(true);

		// The FileTaskCallback registered here is removed, together with every other service
		// listener, in onDestroy.
		SNSFileTransService.addListener(new FileTaskCallback(this));

		// 继续未完成的上传任务
		List<DownloadFile> unfinishTasks = TransferFileUtil.listTransferTasks(this,
				SNSManager.getInstance().getUserId(), true);
		// This resumes outgoing transfers only, and only those this phone (under its device name,
		// as the service records it) sent to this device. A transfer is resent only when
		// queueUpload accepted its local path.
		for (DownloadFile df : unfinishTasks) {
			if (df.getRemark().equals(SNSManager.getInstance().getDeviceName()) && df.getExtra().equals(device.alias)) {
				if (!isTaskQueued(df)) {
					String err = queueUpload(df.getFilePath());
					if (err == null) {
						SnsFileTransClient.getInstance().sendTransfer(SNSManager.getInstance().getUserId(), true,
								df.getRemark(), df.getExtra(), df.getFilePath(), df.getUrl());
					}
				}
			}
		}

		// 处理设备发起的上传
		unfinishTasks = TransferFileUtil.listTransferTasks(this, SNSManager.getInstance().getUserId(), false);
		// For transfers the device started toward this phone, the remote path (getUrl) is what
		// gets queued. The device is then asked again to send getFilePath to that path.
		for (DownloadFile df : unfinishTasks) {
			if (df.getRemark().equals(SNSManager.getInstance().getDeviceName()) && df.getExtra().equals(device.alias)
					&& !isTaskQueued(df)) {
				String err = queueUpload(df.getUrl());
				if (err == null) {
					SnsFileSystem.getInstance().notifyFileCommand(device, df.getFilePath(), df.getUrl());
				}
			}
		}

		// 设置传输进度监听
		for (FileSender fs : uploadTasks) {
			// uploadTasks is static and outlives this activity, so every existing sender gets a
			// progress listener tied to the new instance.
			fs.setCallback(new UploadProgressListener(this, fs));
		}

	}

	@Override
	protected void onDestroy() {
		if (null != progressDialog) {
			progressDialog.dismiss();
		}
		// Unregistering here stops dispatch from being called on a destroyed activity.
		SNSManager.getInstance().removeListener(this);

		if (messageHandler != null) {
			// Setting the handler to null makes the null checks in dispatch and onActivityResult
			// drop late replies instead of posting them.
			messageHandler.removeCallbacksAndMessages(null);
			messageHandler = null;
		}
		// Replies still outstanding are forgotten, because their PendingOperation entries are
		// dropped.
		pendingTasks.clear();

		SNSFileTransService.clearListeners();

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Away from the root, back moves up the back stack and consumes the key; at the
				// root it falls through to the default handling.
				if (!atRoot) {
					goBack();
					return true;
				}
				break;
			case KeyEvent.KEYCODE_MENU:
				if (isMainMenuShowing()) {
					dismissMainMenu();
				} else {
					showMainMenu();
				}
				break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 后退
	 */
	private void goBack() {
		// Example: backStack ["/", "/a/"] with currentPath "/a/b/" gives forwardStack [...,
		// "/a/b/"], currentPath "/a/" and backStack ["/"].
		if (backStack.size() > 0) {
			forwardStack.add(currentPath);

			currentPath = backStack.get(backStack.size() - 1);
			backStack.remove(backStack.size() - 1);

			refreshList(true);
			updateNavButtons();
		}
	}

	/**
	 * 前进
	 */
	private void goForward() {
		// This mirrors goBack: the current path is pushed onto the back stack and the top of the
		// forward stack becomes current.
		if (forwardStack.size() > 0) {
			backStack.add(currentPath);

			currentPath = forwardStack.get(forwardStack.size() - 1);
			forwardStack.remove(forwardStack.size() - 1);

			refreshList(true);
			updateNavButtons();
		}
	}

	/**
	 * 更新导航按钮状态
	 */
	private void updateNavButtons() {
		// The buttons are enabled only while the matching stack has an entry; call this after
		// every stack change.
		backwardButton.setEnabled(backStack.size() > 0);
		forwardButton.setEnabled(forwardStack.size() > 0);
	}

	/**
	 * 显示等待提示框
	 */
	private void showProgress() {
		if (null != progressDialog) {
			progressDialog.show();
		}
	}

	/**
	 * 取消等待提示框显示
	 */
	final void hideProgress() {
		if (null != progressDialog) {
			progressDialog.dismiss();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick
	 * (android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is checked against fileList, because the list can change between the layout
		// pass and the long press.
		if (position >= 0 && position < fileList.size()) {
			selectedFile = fileList.get(position);
			// Long-pressing a file opens the local picker, where choosing a folder pulls that
			// remote file into it. Long-pressing a folder opens the file menu, but only below the
			// root.
			if (!selectedFile.isDirectory) {
				showUploadDialog(true);
			} else if (!atRoot) {
				showFileMenu();
			}
		}

		// Returning false leaves the long press unconsumed, so an item click can follow.
		// onItemClick therefore ignores clicks while the file menu is showing.
		return false;
	}

	/**
	 * 显示上传文件对话框
	 * 
	 * @param multiplePick
	 */
	private void showUploadDialog(boolean multiplePick) {
		// The empty device id makes the picker browse local storage; startMove passes the device
		// alias instead.
		FileExploreDialog dialog = new FileExploreDialog(this, "", R.id.sns_fs_upload);
		dialog.setMultiSelect(multiplePick);
		dialog.setOnSelectListener(this);
		dialog.show();
	}

	/**
	 * 显示菜单
	 */
	private void showMainMenu() {

		List<ButtonItem> items = new ArrayList<>();
		// The main menu is rebuilt on every show, because its items depend on atRoot.
		if (!atRoot) {
			items.add(new ButtonItem(getResources().getString(R.string.sns_explore_fs_createfolder),
					R.id.sns_fs_createfolder));

			items.add(new ButtonItem(getResources().getString(R.string.sns_explore_menu_upload), R.id.sns_fs_upload));
		}

		items.add(new ButtonItem(getResources().getString(R.string.sns_explore_menu_translist),
				R.id.sns_fs_translist));

		items.add(new ButtonItem(getResources().getString(R.string.sns_explore_menu_security),
				R.id.sns_fs_security));

		mainMenu = new ButtonDialog(this, items);
		mainMenu.setOnItemClickListener(this);
		mainMenu.show();

	}

	/**
	 * 取消主菜单显示
	 */
	private void dismissMainMenu() {
		if (null != mainMenu) {
			mainMenu.dismiss();
		}
	}

	/**
	 * 判断主菜单是否正在显示
	 * 
	 */
	private boolean isMainMenuShowing() {
		return null == mainMenu ? false : mainMenu.isShowing();
	}

	/**
	 * 显示文件菜单
	 */
	private void showFileMenu() {
		// The file menu has fixed items, so it is built once and reused.
		if (null == fileMenu) {
			List<ButtonItem> items = new ArrayList<ButtonItem>();

			items.add(new ButtonItem(getResources().getString(R.string.sns_explore_fs_save), R.id.sns_fs_save));
			items.add(new ButtonItem(getResources().getString(R.string.sns_explore_fs_copy), R.id.sns_fs_copy));
			items.add(new ButtonItem(getResources().getString(R.string.sns_explore_fs_move), R.id.sns_fs_move));
			items.add(new ButtonItem(getResources().getString(R.string.sns_explore_fs_delete), R.id.sns_fs_delete));
			items.add(new ButtonItem(getResources().getString(R.string.sns_explore_fs_rename), R.id.sns_fs_rename));
			items.add(new ButtonItem(getResources().getString(R.string.sns_explore_fs_attr), R.id.sns_fs_attr));

			fileMenu = new ButtonDialog(this, items);
			fileMenu.setOnItemClickListener(this);
		}

		if (null != fileMenu) {
			fileMenu.show();
		}
	}

	/**
	 * 取消文件菜单显示
	 */
	private void dismissFileMenu() {
		if (null != fileMenu) {
			fileMenu.dismiss();
		}
	}

	/**
	 * 判断文件菜单是否正在显示
	 */
	private boolean isFileMenuShowing() {
		return null == fileMenu ? false : fileMenu.isShowing();
	}

	/**
	 * 显示视图选择菜单
	 */
	private void showViewTypePopup() {
		if (null == viewTypePopup) {
			viewTypePopup = new ResourceSelectorDialog2(this);
			viewTypePopup.setListener(this);
		}

		viewTypePopup.show();
	}

	/**
	 * 生成当前目录下不重名的新文件夹名
	 */
	private String nextFolderName() {
		String result = getResources().getString(R.string.sns_explore_fs_createfolder);

		// Example: if name and name(2) already exist under currentPath in the cache, the loop
		// tries name(2), then name(3), and returns name(3).
		if (FileListCache.exists(device.alias, currentPath + result)) {
			int i = 2;
			do {
				result = getResources().getString(R.string.sns_explore_fs_createfolder) + "(" + i + ")";
				i++;
			} while (FileListCache.exists(device.alias, currentPath + result));
		}

		return result;
	}

	/**
	 * 启动新建文件夹
	 */
	private void startCreateFolder() {
		Intent intent = new Intent();
		intent.setClass(this, ActivitySNSInputName.class);

		// The input screen gets a suggested unique name, the parent path and the operation id. It
		// returns the chosen name with that id as its result code.
		intent.putExtra("FOLDER_NAME", nextFolderName());
		intent.putExtra("FOLDER_PATH", currentPath);
		intent.putExtra("DEVICE_ID", device.alias);
		intent.putExtra("OPERATE_ID", R.id.sns_fs_createfolder);

		startActivityForResult(intent, REQUEST_INPUT_NAME);
		overridePendingTransition(R.anim.push_bottom_in, 0);
	}

	/**
	 * 开始重命名
	 */
	private void startRename() {
		if (null != selectedFile) {
			// A rename keeps the entry in its parent directory; only the final name changes.
			String basePath = FileListCache.getParentPath(selectedFile.path);

			Intent intent = new Intent();
			intent.setClass(this, ActivitySNSInputName.class);

			intent.putExtra("FOLDER_NAME", selectedFile.name);
			intent.putExtra("FOLDER_PATH", basePath);
			intent.putExtra("DEVICE_ID", device.alias);
			intent.putExtra("IS_DIR", selectedFile.isDirectory);
			intent.putExtra("OPERATE_ID", R.id.sns_fs_rename);

			startActivityForResult(intent, REQUEST_INPUT_NAME);
			overridePendingTransition(R.anim.push_bottom_in, 0);
		}
	}

	/**
	 * 开始移动
	 */
	private void startMove() {
		FileExploreDialog dialog = new FileExploreDialog(this, device.alias, R.id.sns_fs_move);
		dialog.setOnSelectListener(this);
		dialog.show();
	}

	/**
	 * 开始删除
	 */
	private void startDelete() {
		if (null != selectedFile) {
			showProgress();

			// The removed path is stored so the reply can be related to the entry it was for.
			String requestId = SnsFileSystem.getInstance().sendRemove(device, selectedFile.path);

			PendingOperation op = new PendingOperation(this);
			op.path = selectedFile.path;
			pendingTasks.put(requestId, op);
		}
	}

	/**
	 * 上传列表数据失效，重新通知适配器
	 */
	final void notifyUploadListInvalidated() {
		// Invalidation makes the upload list redraw from scratch; notifyUploadListChanged is the
		// lighter refresh for progress updates.
		uploadAdapter.notifyDataSetInvalidated();
	}

	/**
	 * 刷新上传列表显示
	 */
	final void notifyUploadListChanged() {
		uploadAdapter.notifyDataSetChanged();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.solraren.common.ButtonClickListener#onButtonClick(android.view.View,
	 * int, int)
	 */
	@Override
	public void onButtonClick(View view, int itemIndex, int itemValue) {
		// itemValue is the resource id given to each ButtonItem, so one handler serves both the
		// main menu and the file menu.
		switch (itemValue) {
			case R.id.sns_fs_save:
				break;
			case R.id.sns_fs_copy:
				if (null != selectedFile) {
					CustomToast.makeText(this, "已复制");
				}
				break;
			case R.id.sns_fs_move:
				if (null != selectedFile) {
					startMove();
				}
				break;
			case R.id.sns_fs_delete:
				if (null != selectedFile) {
					startDelete();
				}
				break;
			case R.id.sns_fs_rename:
				if (null != selectedFile) {
					startRename();
				}
				break;
			case R.id.sns_fs_createfolder:
				startCreateFolder();
				break;
			case R.id.sns_fs_upload:
				showUploadDialog(false);
				break;
			default:
				break;
		}

		// Whichever menu produced the click is closed after handling, whatever the item was.
		if (isFileMenuShowing()) {
			dismissFileMenu();
		}

		if (isMainMenuShowing()) {
			dismissMainMenu();
		}
	}

	/**
	 * 处理文件选择结果：被选的文件加入上传列表，且不能重复上传，也不能上传长度为0的文件；
	 * 选择的是文件夹时，把选中的远程文件传到该文件夹；移动时把选中的文件移到所选目录。
	 **/
	@Override
	public boolean onPathsSelected(int operateId, List<String> paths) {

		boolean bDismissDefaultDialog = true;
		if (operateId == R.id.sns_fs_upload) {
			File file;
			if (null != paths && paths.size() > 0) {
				// When several files are picked, one empty file rejects the whole selection before
				// anything is queued.
				if (paths.size() != 1) {
					for (String tmp : paths) {
						file = new File(tmp);
						if (file.length() == 0) {
							Message msgX = new Message();
							msgX.what = 500;
							msgX.obj = "文件" + file.getName() + "长度为0";
							messageHandler.sendMessage(msgX);
							return false;
						}
					}
				} else {
					file = new File(paths.get(0));
					// A single picked path that is not a file is taken as a local folder. The
					// selected remote entry is then requested into that folder under its own base
					// name.
					if (file.isFile()) {
						if (file.length() == 0) {
							Message msg0 = new Message();
							msg0.what = 500;
							msg0.obj = "文件" + file.getName() + "长度为0";
							messageHandler.sendMessage(msg0);
							return false;
						}
					} else {
						String fileName = getBaseName(selectedFile.path);
						String localPath = paths.get(0) + "/" + fileName;
						String targetPath = selectedFile.path;
						String ret = queueUpload(targetPath);
						if (ret == null) {
							// The remote path is the queued key here, matching how device-started
							// transfers are queued in onCreate.
							SnsFileSystem.getInstance().notifyFileCommand(device, localPath, targetPath);
						} else {
							Message pretx = new Message();
							pretx.what = 500;
							pretx.obj = ret;
							messageHandler.sendMessage(pretx);
						}
						return false;
					}
				}
				// Each picked file is uploaded into currentPath under its base name; paths already
				// queued are reported one by one through messageHandler.
				SnsFileTransClient ftc = SnsFileTransClient.getInstance();
				if (ftc != null) {
					for (String selectedPath : paths) {
						String ret = queueUpload(selectedPath);
						if (ret == null) {
							ftc.sendTransfer(
									SNSManager.getInstance().getUserId(), true,
									SNSManager.getInstance().getDeviceName(), device.alias,
									selectedPath, currentPath + getBaseName(selectedPath));
						} else {
							Message msg = new Message();
							msg.what = 500;
							msg.obj = ret;
							messageHandler.sendMessage(msg);
						}
					}
				} else {
					Message noFTC = new Message();
					noFTC.what = 500;
					noFTC.obj = "初始化错误，请稍后重试!";
					messageHandler.sendMessage(noFTC);
				}
			}
		} else if (operateId == R.id.sns_fs_move) {
			// Only the first chosen destination is used for a move.
			if (null != selectedFile) {
				moveSelectedTo(paths.get(0));
			}
		}

		return bDismissDefaultDialog;
	}

	// 提取路径中的文件名
	private String getBaseName(String srcPath) {
		if (srcPath == null) {
			return null;
		}
		// Example: "/a/b/" is trimmed to "/a/b" and yields "b"; "/a/c.txt" yields "c.txt"; a path
		// with no slash is returned unchanged.
		String result = srcPath;

		if (srcPath.endsWith("/")) {
			result = srcPath.substring(0, srcPath.lastIndexOf("/"));
		}
		if (result.contains("/")) {
			result = result.substring(result.lastIndexOf("/") + 1);
		}

		return result;
	}

	/**
	 * 移动文件或文件夹
	 * 
	 * @param path
	 */
	private void moveSelectedTo(String path) {
		if (null != selectedFile) {
			showProgress();

			// Example: "/docs" or "/docs/" with selected entry "a.txt" both give "/docs/a.txt".
			String newPath = path + (path.endsWith("/") ? "" : "/") + selectedFile.name;

			// The original path and the new path are both kept in the PendingOperation, so the
			// reply handling can update the entry's old and new locations.
			String requestId = SnsFileSystem.getInstance().sendMove(device, selectedFile.path, newPath);

			PendingOperation op = new PendingOperation(this);
			op.path = selectedFile.path;
			op.name = newPath;
			pendingTasks.put(requestId, op);
		}
	}

	/**
	 * 重命名选择的文件或文件夹
	 * 
	 * @param newName
	 */
	final void renameSelected(String newName) {
		if (null != selectedFile) {
			String parentPath = FileListCache.getParentPath(selectedFile.path);
			// The target path is the old parent plus the new name, so a rename is sent as a move
			// within the same directory.
			String newEntryPath = parentPath + newName;

			if (null == newName) {
				CustomToast.makeText(this, getResources().getString(R.string.sns_explore_err_nameempty));
			} else if (FileListCache.exists(device.alias, newEntryPath)) {
				CustomToast.makeText(this, newName + " " + getResources().getString(R.string.sns_explore_err_hasexist));
			} else {
				showProgress();
				String requestId = SnsFileSystem.getInstance()
						.sendMove(device, selectedFile.path, newEntryPath);
				PendingOperation op = new PendingOperation(this);
				op.path = selectedFile.path;
				op.name = newEntryPath;
				pendingTasks.put(requestId, op);
			}
		}
	}

	/**
	 * 创建新文件夹
	 * 
	 * @param folderName
	 */
	void createFolder(String folderName) {

		if (null == folderName) {
			CustomToast.makeText(this, getResources().getString(R.string.sns_explore_err_nameempty));
		} else if (FileListCache.exists(device.alias, currentPath + folderName)) {
			CustomToast.makeText(this, folderName + " " + getResources().getString(R.string.sns_explore_err_hasexist));
		} else {
			showProgress();

			// mkdir takes the parent and the name separately; both are stored so the reply can be
			// matched to them.
			String requestId = SnsFileSystem.getInstance().sendMkdir(device, currentPath, folderName);

			PendingOperation op = new PendingOperation(this);
			op.path = currentPath;
			op.name = folderName;

			pendingTasks.put(requestId, op);
		}
	}

	/**
	 * 更新列表/表格视图
	 */
	private void updateListGridView() {
		// Work is done only on an actual switch, so the view type icon is updated only when the
		// visible view changes.
		if (listMode) {
			if (listView.getVisibility() != View.VISIBLE) {
				notifyAdapters();

				listView.setVisibility(View.VISIBLE);
				gridView.setVisibility(View.GONE);

				viewTypeButton.setImageResource(R.drawable.sns_fs_view_list);
			}
		} else {
			if (gridView.getVisibility() != View.VISIBLE) {
				notifyAdapters();

				gridView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);

				viewTypeButton.setImageResource(R.drawable.sns_fs_view_grid);
			}
		}

		uploadListView.setVisibility(View.GONE);
	}

	/**
	 * 数据变更，重新通知适配器
	 */
	final void notifyAdapters() {
		// Only the active adapter is notified, so the other one can be stale. That is why
		// updateListGridView notifies again after a switch.
		if (listMode) {
			listAdapter.notifyDataSetInvalidated();
		} else {
			gridAdapter.notifyDataSetInvalidated();
		}
	}

	/**
	 * 刷新适配器显示
	 */
	final void reloadFiles() {
		// Unlike refreshList, this never sends a request; with no cached entries for the path it
		// leaves the view as it is.
		List<FileEntry> entries = FileListCache.getEntries(device.alias, currentPath);

		if (null != entries) {
			fileList.clear();
			fileList.addAll(entries);

			if (listMode) {
				listAdapter.notifyDataSetChanged();
			} else {
				gridAdapter.notifyDataSetChanged();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == backButton.getId()) {
			// 返回
			handleBack();
		} else if (v.getId() == menuButton.getId()) {
			// 显示文件夹主菜单
			if (isMainMenuShowing()) {
				dismissMainMenu();
			} else {
				showMainMenu();
			}
		} else if (v.getId() == backwardButton.getId()) {
			// 后退
			goBack();
		} else if (v.getId() == forwardButton.getId()) {
			// 前进
			goForward();
		} else if (v.getId() == refreshButton.getId()) {
			// Dropping the cached entries under this path, and passing false, forces a fresh
			// listing from the device.
			FileListCache.removeEntriesUnder(device.alias, currentPath);
			refreshList(false);
		} else if (v.getId() == viewTypeButton.getId()) {
			showViewTypePopup();
		} else if (v.getId() == uploadButton.getId()) {
			showUploadDialog(false);
		} else if (v.getId() == createFolderButton.getId()) {
			startCreateFolder();
		} else if (v.getId() == uploadListButton.getId()) {
			// The upload list takes over the content area; the next refreshList or view type
			// change hides it again.
			uploadListButton.setImageResource(R.drawable.sns_upload_file_down);

			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
			uploadListView.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A click that arrives while the file menu is open, including one that follows a long
		// press, must not navigate away.
		if (isFileMenuShowing()) {
			return;
		}

		if (position >= 0 && position < fileList.size()) {
			FileEntry dir = fileList.get(position);
			if (dir.isDirectory) {
				backStack.add(currentPath);
				// Example: currentPath "/a/" and folder "b" give "/a/b/", keeping the trailing
				// slash that every other path concatenation relies on.
				currentPath = currentPath + dir.name + "/";
				
				refreshList(true);
				// Opening a new folder starts a new branch of history, so the forward stack is
				// cleared, as in a web browser.
				forwardStack.clear();
				updateNavButtons();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.solraren.phone.OnResourceSelectedListener#onResourceSelected(int)
	 */
	@Override
	public void onResourceSelected(int id) {
		// The popup passes 0 for list view and any other id for grid view; the setting is saved
		// only when the mode actually changes.
		if (id == 0) { // List
			if (!listMode) {
				listMode = true;
				AppSettings.setFilesystemViewList(this, listMode);
			}
		} else { // Grid
			if (listMode) {
				listMode = false;
				AppSettings.setFilesystemViewList(this, listMode);
			}
		}

		updateListGridView();

		if (null != viewTypePopup) {
			viewTypePopup.dismiss();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.solraren.sns.SnsCallback#dispatch(int, int, int, java.lang.Object)
	 */
	@Override
	public void dispatch(int type, int statusCode, int status, Object data) {
		// Only these ten type codes are handled. Each is copied into a Message with statusCode as
		// arg1, status as arg2 and the payload as obj.
		switch (type) {
			case 184553473:
			case 184553474:
			case 184553475:
			case 184553476:
			case 184553477:
			case 184553478:
			case 184553479:
			case 184553480:
			case 184553481:
			case 184553482: {
				// The handler was created on the main thread when the activity was built, so the
				// reply is processed there; after onDestroy it is null and the reply is dropped.
				if (null != messageHandler) {
					Message msg = new Message();
					msg.what = type;
					msg.arg1 = statusCode;
					msg.arg2 = status;
					msg.obj = data;

					messageHandler.sendMessage(msg);
				}
				break;
			}
			default:
				break;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_INPUT_NAME && null != data) {
			// The input screen reports which operation it ran through the result code (the R.id
			// value sent as OPERATE_ID), not through RESULT_OK.
			if (resultCode == R.id.sns_fs_createfolder) {
				try {
					String folderName = data.getStringExtra("FOLDER_NAME");
					if (null != folderName && null != messageHandler) {
						Message msg = new Message();
						msg.what = MSG_FOLDER_CREATED;
						msg.obj = folderName;
						messageHandler.sendMessage(msg);
					}
				} catch (Exception e) {
				}
			} else if (resultCode == R.id.sns_fs_rename) {
				try {
					String newName = data.getStringExtra("FOLDER_NAME");
					if (null != newName && null != messageHandler) {
						Message msg = new Message();
						msg.what = MSG_FOLDER_RENAMED;
						msg.obj = newName;
						messageHandler.sendMessage(msg);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Back presses that reach this point (at the root, or from the default key handling) go
		// through the double-press exit check.
		handleBack();
	}

}
