/*
 * Runs a phone-side remote control for a playback device and shows the current title, subtitle,
 * position and duration. Every command goes over one of two transports, chosen once in onCreate
 * and stored in snsMode: SNSManager with the snsDevice found by serial, or TvRemoteClient with the
 * IP that was selected or stored. Key presses are handled in two steps: a touch-down posts a
 * message to uiHandler, and the release removes that message and sends the built key command. Play
 * state comes in through onPlay or handleJsonCommand and goes to the screen through uiHandler.
 * Static activeHandler lets requestRefresh reach the running screen.
 */
package com.solraren.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONObject;

import com.solraren.common.ConfigStore;
import com.solraren.discovery.Device;
import com.solraren.discovery.DiscoveryThread;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsDevice;

/**
 * 遥控器界面
 */
public class ActivityRemoteControl extends Activity implements
		View.OnClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, DeviceSelectorListener, PlayCommandListener {

	private final String logTag = "ActivityRemoteControl";
	// control
	/** back键 */
	private ImageButton backButton = null;
	/** 设备名称键*/
	private Button titleButton = null;
	/** 剧集标题键*/
	private TextView episodeTitleView = null;
	/** 剧集副标题键*/
	private TextView episodeSubTitleView = null;
	/** 上一键*/
	private Button preButton = null;
	/** 下一键*/
	private Button nextButton = null;
	/** 剧集已播放时长 */
	TextView timeLocateView = null;
	/** 剧集总时长*/
	TextView timeLongView = null;
	/** 剧集播放进度拖动条*/
	SeekBar seekBar = null;
	/** 标题 */
	private String lastTitle = null;
	/** 副标题 */
	private String lastSubTitle = null;
	/** 当前时长 */
	private int lastDuration = 0;
	/**
	 * 视频名称
	 */
	String title = null;
	/**
	 * 副标题
	 */
	String subTitle = null;
	/**
	 * 集数
	 */
	private int episode = -1;
	/**
	 * 资源
	 */
	private String resource = null;
	/**
	 * 遥控器发送过来的时间
	 */
	int position = 0;
	
	/**
	 * Total length stored by onPlay alongside position; handleJsonCommand fills it from the
	 * "duration" JSON string.
	 */
	int duration = 0;
	
	/**
	 * The remote-key buttons below are wired to onTouch, not onClick, so both press and release
	 * can be seen.
	 */
	private Button reduceSoundButton = null;
	private Button addSoundButton = null;
	private Button upButton = null;
	private Button downButton = null;
	private Button okButton = null;
	private Button leftButton = null;
	private Button rightButton = null;
	private Button menuButton = null;
	private Button exitButton = null;

	/**
	 * true sns mode<br>
	 * false local tvm mode
	 */
	boolean snsMode = false;

	private ConfigStore configStore = null;
	/**
	 * Passed to TvRemoteClient.open in onCreate and connectDevice; onActivityResult has no branch
	 * for it, so a result with this code goes to showDeviceChooser.
	 */
	private final int connectRequestCode = 18910;

	/** 激活状态 */
	private final int STATE_ACTIVE = 1;
	/**
	 * Assigned uiHandler at the end of onCreate so static requestRefresh can reach this screen
	 * without holding the activity.
	 */
	public static Handler activeHandler = null;

	/** 空闲状态 */
	private final int STATE_IDLE = 0;

	/**
	 * 投屏设备选择完毕
	 */
	private final int REQUEST_SELECT_DEVICE = 0x100;

	/**
	 * view展示内容发生变化
	 */
	private final int MSG_MEDIA_CHANGED = 0x101;
	/**
	 * 声音--
	 */
	private final int MSG_VOLUME_DOWN = 0x102;
	/**
	 * 声音++
	 */
	private final int MSG_VOLUME_UP = 0x103;
	/**
	 * 上移
	 */
	private final int MSG_UP = 0x104;
	/**
	 * 下移
	 */
	private final int MSG_DOWN = 0x105;
	/**
	 * OK
	 */
	private final int MSG_OK = 0x106;
	/**
	 * 左移
	 */
	private final int MSG_LEFT = 0x107;
	/**
	 * 右移
	 */
	private final int MSG_RIGHT = 0x108;
	/**
	 * 菜单
	 */
	private final int MSG_MENU = 0x109;
	/**
	 * 退出
	 */
	private final int MSG_EXIT = 0x110;

	/**
	 * 上一个
	 */
	private final int MSG_PREV = 0x111;
	/**
	 * 下一个
	 */
	private final int MSG_NEXT = 0x112;
	/** 定时刷新界面，间隔时长 */
	private final int REFRESH_INTERVAL = 180;

	/** 请求刷新当前媒体信息 */
	public static void requestRefresh() {
		// Callable only after some instance's onCreate has assigned activeHandler, since it stays
		// null until then. The literal 512 (0x200) is distinct from the named MSG_ codes, which
		// run from 0x101 to 0x112.
		activeHandler.sendEmptyMessage(512);
	}

	/** sns mode only */
	private String mediaInfoJson = null;
	/** sns mode only */
	SnsDevice snsDevice = null;
	/** localtvm only */
	private Device deviceInfo = null;
	/**
	 * Built with the activity when it is created, but registered with SNSManager only in onCreate
	 * when snsMode finds its snsDevice; onDestroy removes it in every case.
	 */
	private RemoteControlChatListener snsListener = new RemoteControlChatListener(this);

	/**
	 * Stores the play state in fields and posts MSG_MEDIA_CHANGED to uiHandler rather than
	 * touching views, so callers on any thread can report state. It always returns true.
	 */
	@Override
	public boolean onPlay(String titleStr, String subTitleStr, int pos, int dur, int ep, String res) {
		title = titleStr;
		subTitle = subTitleStr;
		position = pos;
		duration = dur;
		episode = ep;
		resource = res;
		// send ui changed
		uiHandler.sendEmptyMessage(MSG_MEDIA_CHANGED);
		return true;
	}

	/** 处理主线程刷新命令 */
	Handler uiHandler = new RemoteControlHandler(this);

	/**
	 * 遥控器遥控命令，格式为JSON字符串
	 * 
	 * @param jsonCommand
	 */
	void handleJsonCommand(String jsonCommand) {
		// Action 5 reads six string fields and parses the numeric ones with Integer.parseInt. A
		// missing key or a non-numeric value, such as "position":"12s", throws, is caught and
		// printed, and onPlay is never called. Action 21 only asks for a refresh, and any other
		// action code is ignored. The locals title and subTitle shadow the fields, but onPlay
		// writes the fields.
		try {
			JSONObject jsonRoot = new JSONObject(jsonCommand);
			int actionCode = jsonRoot.getInt("action");
			switch (actionCode) {
			case 5:
				String varpos = jsonRoot.getString("position");
				String title = jsonRoot.getString("title");
				String varLength = jsonRoot.getString("duration");
				String subTitle = jsonRoot.getString("sub_title");
				String varepisode = jsonRoot.getString("episode");
				String media_Url = jsonRoot.getString("resource");
				onPlay(title, subTitle, Integer.parseInt(varpos),
						Integer.parseInt(varLength), Integer.parseInt(varepisode), media_Url);
				break;
			case 21:
				requestRefresh();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 连接设备。如果和上次一样，就不执行重置操作。
	 * 
	 * @param deviceName
	 *            设备名称，用于界面显示
	 * @param deviceIP
	 *            设备IP地址，用于通信
	 */
	private void connectDevice(String deviceName, String deviceIP) {
		// deviceName must not be null, because equals is called on it. The current this.deviceName
		// may be null: equals(null) is false, so the first selection always connects. A different
		// name or IP saves both to configStore. The client is reset before it is reopened, so the
		// old connection is never reused.
		if (!deviceName.equals(this.deviceName)
				|| !deviceIP.equals(this.deviceIp)) {
			this.deviceName = deviceName;
			deviceInfo = DiscoveryThread.getInstance().findDevice(this.deviceName);
			if (deviceInfo != null){
				titleButton.setText(deviceInfo.displayName);
			} else {
				titleButton.setText(this.deviceName);
			}
			this.deviceIp = deviceIP;
			configStore.putString("IP_NAME", deviceName);
			configStore.putString("IP_ADDRESS", deviceIP);
			TvRemoteClient.getInstance().reset();
			TvRemoteClient.getInstance().open(this, deviceIP, connectRequestCode,
					mediaInfoJson);
		}
	}

	/**
	 * The current connection target, set in onCreate and compared and replaced by connectDevice;
	 * in sns mode deviceName holds the serial passed to getDeviceBySerial.
	 */
	private String deviceName = null;
	private String deviceIp = null;
	/**
	 * Taken from the intent; only used as "media_id" in the action 200 command built in onCreate.
	 */
	private String mediaId = null;

	/**
	 * 更新界面显示
	 * 
	 * @param episodeTitle
	 *            剧集标题
	 * @param episodeSubTitle
	 *            剧集副标题
	 * @param timeLocate
	 *            剧集已播放时长(msec)
	 * @param timeLong
	 *            剧集总时长(msec)
	 */
	final void updateDisplay(String episodeTitle, String episodeSubTitle,
			int timeLocate, int timeLong) {
		// lastTitle, lastSubTitle and lastDuration cache what is on screen, so unchanged text is
		// not set again. While lastDuration is 0 the duration branch runs on every call. The
		// SeekBar works in whole seconds: timeLong 5,400,000 ms gives max 5400, and timeLocate
		// 61,500 ms gives progress 61 because integer division truncates.
		if (lastTitle == null || !lastTitle.equals(episodeTitle)) {
			episodeTitleView.setText(episodeTitle);
			lastTitle = episodeTitle;
		}
		if (lastSubTitle == null || !lastSubTitle.equals(episodeSubTitle)) {
			episodeSubTitleView.setText(episodeSubTitle);
			lastSubTitle = episodeSubTitle;
		}
		if (lastDuration == 0 || lastDuration != timeLong) {
			String str = formatTime(timeLong);
			timeLongView.setText(str);
			lastDuration = timeLong;
			seekBar.setMax(lastDuration / 1000);
		}
		// Position is redrawn on every call because it changes between updates even when the title
		// and duration do not.
		String str2 = formatTime(timeLocate);
		timeLocateView.setText(str2);
		seekBar.setProgress(timeLocate / 1000);
	}

	/**
	 * 弹出设备选择对话框
	 */
	private void showDeviceChooser() {
		// The dialog only informs; its single neutral button is handled by
		// RemoteControlCloseListener, and outside taps cannot dismiss it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 1.设置标题
		builder.setTitle(R.string.remote_control_select_device);
		builder.setMessage(R.string.remote_control_please_select_device);
		// 2.设置按钮
		builder.setNeutralButton(R.string.common_ok,
				new RemoteControlCloseListener(this));
		// 3.显示对话框
		builder.show()
				// 设置不能通过按对话框外部区域关闭对话框
				.setCanceledOnTouchOutside(false);
	}

	/**
	 * 弹出设备选择列表
	 */
	final void showEpisodeChooser() {
		// Despite the name, this opens a DeviceSelector; its choice comes back through
		// onLocalDeviceSelected or onRemoteDeviceSelected below.
		DeviceSelector selector = new DeviceSelector(this);
		selector.setListener(this);
		selector.show();
	}

	/**
	 * overridePendingTransition has to follow finish so Android applies the slide animation to
	 * this exit rather than the default one.
	 */
	final void exitWithTransition() {
		if (this.episode >= 0) {
		}
		this.finish();
		overridePendingTransition(R.anim.push_right_out,
				R.anim.push_right_in);
	}

	/**
	 * 格式化时间，播放时间通过int类型传递，单位为毫秒<br>
	 * 
	 * 格式化后通过string类型存储<br>
	 * 格式为HH:MM:SS
	 * 
	 * @param time_int
	 *            : 需要格式化的时间
	 * @return String HH:MM:SS
	 */
	public String formatTime(int time_int) {
		// Splits milliseconds into hours, minutes and seconds and pads each to two digits.
		// Example: 3,725,000 gives hour 1, remainder 125,000, minute 2, remainder 5,000, second 5,
		// so "01:02:05". The modulo is skipped when a unit is zero, because the value is already
		// below that unit. Hours of 100 or more print with every digit, for example "100:00:00".
		int hour = time_int / (3600 * 1000);
		int minute = 0;
		int second = 0;
		String hourStr;
		String minuteStr;
		String secondStr;
		// 计算小时并裁减时间
		if (hour != 0) {
			time_int %= 3600 * 1000;
		}
		// 计算分钟并裁减时间
		minute = time_int / (1000 * 60);
		if (minute != 0) {
			time_int %= 1000 * 60;
		}
		second = time_int / 1000;
		// 格式化字符串
		if (10 > hour) {
			hourStr = "0" + String.valueOf(hour);
		} else {
			hourStr = String.valueOf(hour);
		}
		if (10 > minute) {
			minuteStr = "0" + String.valueOf(minute);
		} else {
			minuteStr = String.valueOf(minute);
		}
		if (10 > second) {
			secondStr = "0" + String.valueOf(second);
		} else {
			secondStr = String.valueOf(second);
		}
		return hourStr + ":" + minuteStr + ":" + secondStr;
	}

	/**
	 * A local choice only closes the selector; the current connection is kept.
	 */
	@Override
	public void onLocalDeviceSelected(DeviceSelector selector, 
			String episodeSubTitle) {
		selector.dismiss();
	}

	/**
	 * Connects first and then dismisses, so connectDevice's title update happens while the
	 * selector is still open.
	 */
	@Override
	public void onRemoteDeviceSelected(DeviceSelector selector, String deviceName, String deviceIP) {
		connectDevice(deviceName, deviceIP);
		selector.dismiss();
	}

	/**
	 * 设备选择返回处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for REQUEST_SELECT_DEVICE connects, and it reads the target from
		// configStore instead of from data, so the selection is expected to have been saved there
		// already. Empty stored values skip the connect. Any other code or result, including a
		// cancel, shows the chooser dialog again.
		if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_DEVICE) {
			if (data != null) {
				// 设备选择的结果
				String tmepDeviceName = configStore
						.getString("IP_NAME");
				String tmepDeviceIP = configStore
						.getString("IP_ADDRESS");
				if (!"".equals(tmepDeviceName) && !"".equals(tmepDeviceIP)) {
					connectDevice(tmepDeviceName, tmepDeviceIP);
				}
			}
		} else {
			showDeviceChooser();
		}
	}

	/**
	 * 设备切换和返回按键
	 */
	@Override
	public void onClick(View v) {
		// Only back and the device title are click-driven; every remote key goes through onTouch.
		switch (v.getId()) {
		case R.id.button_back_control:
			exitWithTransition();
			break;
		case R.id.button_title_control:
			showEpisodeChooser();
			break;
		default:
			break;
		}
	}

	/**
	 * onCreate方法，进入activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The intent decides the mode and target. A missing DEVICE_NAME falls back to the stored
		// IP_NAME in local mode or to "" in sns mode. A missing DEVICE_IP falls back to IP_ADDRESS
		// only in local mode, so in sns mode it can stay null.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_remote_control);

		configStore = new ConfigStore(this);

		// get params
		Intent intent = getIntent();
		deviceName = intent.getStringExtra("DEVICE_NAME");
		deviceIp = intent.getStringExtra("DEVICE_IP");
		mediaId = intent.getStringExtra("MEDIA_ID");
		snsMode = intent.getBooleanExtra("START_TYPE", false);

		if (deviceName == null) {
			if (!snsMode) {
				deviceName = configStore.getString("IP_NAME");
			} else {
				deviceName = "";
			}
		}
		if (deviceIp == null && !snsMode) {
			deviceIp = configStore.getString("IP_ADDRESS");
		}

		backButton = (ImageButton) findViewById(R.id.button_back_control);
		titleButton = (Button) findViewById(R.id.button_title_control);
		episodeTitleView = (TextView) findViewById(R.id.textView_episodeTitle_control);
		episodeSubTitleView = (TextView) findViewById(R.id.textView_episodeSubTitle_control);
		preButton = (Button) findViewById(R.id.button_pre_control);
		nextButton = (Button) findViewById(R.id.button_next_control);
		timeLocateView = (TextView) findViewById(R.id.textView_timeLocate_control);
		timeLongView = (TextView) findViewById(R.id.textView_timeLong_control);
		seekBar = (SeekBar) findViewById(R.id.seekBar_control);
		reduceSoundButton = (Button) findViewById(R.id.button_reduceSound_control);
		addSoundButton = (Button) findViewById(R.id.button_addSound_control);
		upButton = (Button) findViewById(R.id.button_up_control);
		downButton = (Button) findViewById(R.id.button_down_control);
		okButton = (Button) findViewById(R.id.button_ok_control);
		leftButton = (Button) findViewById(R.id.button_left_control);
		rightButton = (Button) findViewById(R.id.button_right_control);
		menuButton = (Button) findViewById(R.id.button_menu_control);
		exitButton = (Button) findViewById(R.id.button_exit_control);

		mediaInfoJson = intent
				.getStringExtra("jsonMediaInfo"); // 媒体信息的json信息
		// In sns mode an unknown serial leaves snsDevice null: the title is not set, no listener
		// is added and no command is sent.
		if (snsMode) {
			snsDevice = SNSManager.getInstance().getDeviceBySerial(deviceName);
			if (snsDevice != null) {
				titleButton.setText(deviceName);
				// Registered first: the callers put no jsonMediaInfo (the push has already sent
				// the command), and the play state still has to reach this screen.
				SNSManager.getInstance().addListener(snsListener);
				try {
					// A null or invalid jsonMediaInfo throws here, so no command is sent.
					JSONObject jsonRoot = new JSONObject(mediaInfoJson);
					int step = jsonRoot.getInt("action");
					// Step 1 is not forwarded as is: it becomes an action 200 command carrying
					// mediaId plus the source_id and episode_position copied from the incoming
					// JSON. Any other action is sent to the device unchanged.
					if (step == 1) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("action", 200);
						jsonObject.put("media_id", mediaId);
						jsonObject.put("source_id", jsonRoot.get("source_id"));
						jsonObject.put("episode_position", jsonRoot.get("episode_position"));
						String strTemp = jsonObject.toString();
						Log.e("ActivityRemoteControl", "onCreate--->step,strTemp:" + strTemp);
						SNSManager.getInstance().sendCommandToDevice(snsDevice, strTemp);
					} else {
						SNSManager.getInstance().sendCommandToDevice(snsDevice, mediaInfoJson);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// Local mode needs an IP: null or "" opens the chooser. Otherwise it shows the
			// discovered display name or the raw name, saves both values and opens the client with
			// the media JSON.
			deviceInfo = DiscoveryThread.getInstance().findDevice(deviceName);
			if (deviceIp == null || deviceIp.equals("")) {
				showDeviceChooser();
			} else {
				if (deviceInfo != null){
					titleButton.setText(deviceInfo.displayName);
				} else {
					titleButton.setText(deviceName);
				}
				configStore.putString("IP_NAME", deviceName);
				configStore.putString("IP_ADDRESS", deviceIp);
				TvRemoteClient.getInstance().open(this, deviceIp, connectRequestCode,
						mediaInfoJson);
			}
		}
		// Listeners are attached after the mode setup, so no touch can reach onTouch before
		// snsMode and snsDevice are settled.
		backButton.setOnClickListener(this);
		titleButton.setOnClickListener(this);
		preButton.setOnTouchListener(this);
		nextButton.setOnTouchListener(this);
		reduceSoundButton.setOnTouchListener(this);
		addSoundButton.setOnTouchListener(this);
		upButton.setOnTouchListener(this);
		downButton.setOnTouchListener(this);
		okButton.setOnTouchListener(this);
		leftButton.setOnTouchListener(this);
		rightButton.setOnTouchListener(this);
		menuButton.setOnTouchListener(this);
		exitButton.setOnTouchListener(this);
		seekBar.setOnSeekBarChangeListener(this);
		activeHandler = uiHandler;
		// Added in both modes, so TvRemoteClient callbacks such as onPlay can reach this screen
		// even in sns mode.
		TvRemoteClient.getInstance().addListener(this);
	}

	/**
	 * Undoes the onCreate registrations and resets the client before calling super, so no callback
	 * reaches a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		TvRemoteClient.getInstance().removeListener(this);
		TvRemoteClient.getInstance().reset();
		SNSManager.getInstance().removeListener(snsListener);
		super.onDestroy();
	}

	/**
	 * Back goes through exitWithTransition so it gets the same slide animation as the on-screen
	 * back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exitWithTransition();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Selecting this phone itself does nothing here.
	 */
	@Override
	public void onMyselfSelected() {
	}

	@Override
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar arg0) {

	}

	/**
	 * The command is sent only when the drag ends, so moving the thumb does not flood the device.
	 * Progress is in seconds and is converted back to milliseconds: 61 becomes 61,000. In sns mode
	 * the seek is built by TvRemoteClient but carried by SNSManager.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		int seekVal = arg0.getProgress() * 1000;
		if (snsMode) {
			String temp = TvRemoteClient.getInstance().buildSeekCommand(seekVal);
			SNSManager.getInstance().sendCommandToDevice(snsDevice, temp);
		} else {
			TvRemoteClient.getInstance().sendSeek(seekVal);
		}
	}

	/**
	 * Touch-down only posts a MSG_ code to uiHandler. Release removes that message if it is still
	 * queued, builds the key command with argument 0 through ActionMessages, and sends it over the
	 * active transport. ACTION_CANCEL and other actions fall to default, so nothing is sent.
	 * Returning false lets the button keep its normal pressed-state handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			switch (v.getId()) {
			case R.id.button_pre_control:// 上一集
				uiHandler.sendEmptyMessage(MSG_PREV);
				break;
			case R.id.button_next_control:// 下一集
				uiHandler.sendEmptyMessage(MSG_NEXT);
				break;
			case R.id.button_reduceSound_control:// 音量-
				uiHandler.sendEmptyMessage(MSG_VOLUME_DOWN);
				break;
			case R.id.button_addSound_control:// 音量+
				uiHandler.sendEmptyMessage(MSG_VOLUME_UP);
				break;
			case R.id.button_up_control:// 上移
				uiHandler.sendEmptyMessage(MSG_UP);
				break;
			case R.id.button_down_control:// 下移
				uiHandler.sendEmptyMessage(MSG_DOWN);
				break;
			case R.id.button_ok_control:// OK
				uiHandler.sendEmptyMessage(MSG_OK);
				break;
			case R.id.button_left_control:// 左移
				uiHandler.sendEmptyMessage(MSG_LEFT);
				break;
			case R.id.button_right_control:// 右移
				uiHandler.sendEmptyMessage(MSG_RIGHT);
				break;
			case R.id.button_menu_control:// menu
				uiHandler.sendEmptyMessage(MSG_MENU);
				break;
			case R.id.button_exit_control:// 退出
				uiHandler.sendEmptyMessage(MSG_EXIT);
				break;
			}
			break;
		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			// Previous and next send in sns mode without the snsDevice null check that the other
			// keys below make.
			case R.id.button_pre_control:// 上一集
				uiHandler.removeMessages(MSG_PREV);
				String prevProgram = ActionMessages.buildKeyPrevious(0);
				if (snsMode) {
					SNSManager.getInstance().sendCommandToDevice(snsDevice,
							prevProgram);
				} else {
					TvRemoteClient.getInstance().sendIfNonEmpty(prevProgram);
				}
				break;
			case R.id.button_next_control:// 下一集
				uiHandler.removeMessages(MSG_NEXT);
				String nextProgram = ActionMessages.buildKeyNext(0);
				if (snsMode) {
					SNSManager.getInstance().sendCommandToDevice(snsDevice,
							nextProgram);
				} else {
					TvRemoteClient.getInstance().sendIfNonEmpty(nextProgram);
				}
				break;
			case R.id.button_reduceSound_control:// 音量--
				uiHandler.removeMessages(MSG_VOLUME_DOWN);
				String volumeDown = ActionMessages.buildKeyVolumeDown(0);
				if (snsMode) {
					if (snsDevice != null) {
						SNSManager.getInstance().sendCommandToDevice(snsDevice,
								volumeDown);
					}
				} else {
					TvRemoteClient.getInstance().sendIfNonEmpty(volumeDown);
				}
				break;
			case R.id.button_addSound_control:// 音量++
				uiHandler.removeMessages(MSG_VOLUME_UP);
				String volumeUP = ActionMessages.buildKeyVolumeUp(0);
				if (snsMode) {
					if (snsDevice != null) {
						SNSManager.getInstance().sendCommandToDevice(snsDevice,
								volumeUP);
					}
				} else {
					TvRemoteClient.getInstance().sendIfNonEmpty(volumeUP);
				}
				break;
			case R.id.button_menu_control:// 菜单
				uiHandler.removeMessages(MSG_MENU);
				String menuControl = ActionMessages.buildKeyMenu(0);
				if (snsMode) {
					if (snsDevice != null) {
						SNSManager.getInstance().sendCommandToDevice(snsDevice,
								menuControl);
					}
				} else {
					TvRemoteClient.getInstance().sendIfNonEmpty(menuControl);
				}
				break;
			case R.id.button_exit_control:// 退出
				uiHandler.removeMessages(MSG_EXIT);
				String exitControl = ActionMessages.buildKeyExit(0);
				if (snsMode) {
					if (snsDevice != null) {
						SNSManager.getInstance().sendCommandToDevice(snsDevice,
								exitControl);
					}
				} else {
					TvRemoteClient.getInstance().sendIfNonEmpty(exitControl);
				}
				break;
			case R.id.button_ok_control:// 确认
				uiHandler.removeMessages(MSG_OK);
				String okControl = ActionMessages.buildKeyOk(0);
				if (snsMode) {
					if (snsDevice != null) {
						SNSManager.getInstance().sendCommandToDevice(snsDevice,
								okControl);
					}
				} else {
					TvRemoteClient.getInstance().sendIfNonEmpty(okControl);
				}
				break;
			case R.id.button_up_control:// 上移
				uiHandler.removeMessages(MSG_UP);
				String upControl = ActionMessages.buildKeyUp(0);
				if (snsMode) {
					if (snsDevice != null) {
						SNSManager.getInstance().sendCommandToDevice(snsDevice,
								upControl);
					}
				} else {
					TvRemoteClient.getInstance().sendIfNonEmpty(upControl);
				}
				break;
			case R.id.button_down_control:// 下移
				uiHandler.removeMessages(MSG_DOWN);
				String downControl = ActionMessages.buildKeyDown(0);
				if (snsMode) {
					if (snsDevice != null) {
						SNSManager.getInstance().sendCommandToDevice(snsDevice,
								downControl);
					}
				} else {
					TvRemoteClient.getInstance().sendIfNonEmpty(downControl);
				}
				break;
			case R.id.button_left_control:// 左移
				uiHandler.removeMessages(MSG_LEFT);
				String leftControl = ActionMessages.buildKeyLeft(0);
				if (snsMode) {
					if (snsDevice != null) {
						SNSManager.getInstance().sendCommandToDevice(snsDevice,
								leftControl);
					}
				} else {
					TvRemoteClient.getInstance().sendIfNonEmpty(leftControl);
				}
				break;
			case R.id.button_right_control:// 右移
				uiHandler.removeMessages(MSG_RIGHT);
				String rightControl = ActionMessages.buildKeyRight(0);
				if (snsMode) {
					if (snsDevice != null) {
						SNSManager.getInstance().sendCommandToDevice(snsDevice,
								rightControl);
					}
				} else {
					TvRemoteClient.getInstance().sendIfNonEmpty(rightControl);
				}
				break;
			}
			break;
		default:
			break;
		}
		return false;
	}
}
