/*
 * Carries out remote control actions from handler messages. 0x101 shows or hides the seek bar and
 * time views based on duration. 0x102 to 0x112 each build one key command with ActionMessages.
 * They send it to snsDevice through SNSManager in snsMode, or through TvRemoteClient otherwise,
 * then repost the same code to uiHandler 180 ms later so a held button repeats. Nothing here stops
 * the repeat; it runs until that code is removed from uiHandler. 0x200 exits with a transition.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;

import com.solraren.sns.SNSManager;

class RemoteControlHandler extends Handler {

	final ActivityRemoteControl remoteControl;
	
	RemoteControlHandler(ActivityRemoteControl remoteControl)
	{
		this.remoteControl = remoteControl;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0x101: {//更新播放信息
			// A zero or negative duration hides the time views and the seek bar, and updateDisplay
			// is not called.
			if (remoteControl.duration > 0) {
				this.remoteControl.timeLocateView.setVisibility(android.view.View.VISIBLE);
				this.remoteControl.timeLongView.setVisibility(android.view.View.VISIBLE);
				this.remoteControl.seekBar.setVisibility(android.view.View.VISIBLE);
				// Reads the activity's title, subTitle, position and duration fields as they stand
				// when the message is handled.
				this.remoteControl.updateDisplay(this.remoteControl.title,this.remoteControl.subTitle,this.remoteControl.position, this.remoteControl.duration);
			}else {
				this.remoteControl.timeLocateView.setVisibility(android.view.View.GONE);
				this.remoteControl.timeLongView.setVisibility(android.view.View.GONE);
				this.remoteControl.seekBar.setVisibility(android.view.View.GONE);
			}
		}
			break;
		case 0x102://音量减
			// In snsMode the command goes to snsDevice through SNSManager. With a null snsDevice
			// nothing is sent, but the repost below still happens. Otherwise TvRemoteClient sends
			// it.
			String volumeDown = ActionMessages.buildKeyVolumeDown(1);
			if (remoteControl.snsMode) {
				if (remoteControl.snsDevice != null) {
					SNSManager.getInstance()
							.sendCommandToDevice(remoteControl.snsDevice, volumeDown);
				}
			} else {
				TvRemoteClient.getInstance().sendIfNonEmpty(volumeDown);
			}
			// With a 180 ms repeat, holding the key for one second sends at 0, 180, 360, 540, 720
			// and 900 ms, which is six commands.
			remoteControl.uiHandler.sendEmptyMessageDelayed(0x102, 180);
			break;
		case 0x103://音量加
			String volumeUp = ActionMessages.buildKeyVolumeUp(1);
			if (remoteControl.snsMode) {
				if (remoteControl.snsDevice != null) {
					SNSManager.getInstance()
							.sendCommandToDevice(remoteControl.snsDevice, volumeUp);
				}
			} else {
				TvRemoteClient.getInstance().sendIfNonEmpty(volumeUp);
			}
			// Same 180 ms self-repeat as volume down.
			remoteControl.uiHandler.sendEmptyMessageDelayed(0x103, 180);
			break;
		case 0x104://上移
			String up = ActionMessages.buildKeyUp(1);
			if (remoteControl.snsMode) {
				if (remoteControl.snsDevice != null) {
					SNSManager.getInstance()
							.sendCommandToDevice(remoteControl.snsDevice, up);
				}
			} else {
				TvRemoteClient.getInstance().sendIfNonEmpty(up);
			}
			// Same 180 ms self-repeat as volume down.
			remoteControl.uiHandler.sendEmptyMessageDelayed(0x104, 180);
			break;
		case 0x105://下移
			String down = ActionMessages.buildKeyDown(1);
			if (remoteControl.snsMode) {
				if (remoteControl.snsDevice != null) {
					SNSManager.getInstance()
							.sendCommandToDevice(remoteControl.snsDevice, down);
				}
			} else {
				TvRemoteClient.getInstance().sendIfNonEmpty(down);
			}
			remoteControl.uiHandler.sendEmptyMessageDelayed(0x105, 180);
			break;
		case 0x106://OK
			String ok = ActionMessages.buildKeyOk(1);
			if (remoteControl.snsMode) {
				if (remoteControl.snsDevice != null) {
					SNSManager.getInstance()
							.sendCommandToDevice(remoteControl.snsDevice, ok);
				}
			} else {
				TvRemoteClient.getInstance().sendIfNonEmpty(ok);
			}
			remoteControl.uiHandler.sendEmptyMessageDelayed(0x106, 180);
			break;
		case 0x107://左移
			String left = ActionMessages.buildKeyLeft(1);
			if (remoteControl.snsMode) {
				if (remoteControl.snsDevice != null) {
					SNSManager.getInstance()
							.sendCommandToDevice(remoteControl.snsDevice, left);
				}
			} else {
				TvRemoteClient.getInstance().sendIfNonEmpty(left);
			}
			remoteControl.uiHandler.sendEmptyMessageDelayed(0x107, 180);
			break;
		case 0x108://右移
			String right = ActionMessages.buildKeyRight(1);
			if (remoteControl.snsMode) {
				if (remoteControl.snsDevice != null) {
					SNSManager.getInstance()
							.sendCommandToDevice(remoteControl.snsDevice, right);
				}
			} else {
				TvRemoteClient.getInstance().sendIfNonEmpty(right);
			}
			remoteControl.uiHandler.sendEmptyMessageDelayed(0x108, 180);
			break;
		case 0x109://菜单
			String cmdcodecaidan = ActionMessages.buildKeyMenu(1);
			if (remoteControl.snsMode) {
				if (remoteControl.snsDevice != null) {
					SNSManager.getInstance()
							.sendCommandToDevice(remoteControl.snsDevice, cmdcodecaidan);
				}
			} else {
				TvRemoteClient.getInstance().sendIfNonEmpty(cmdcodecaidan);
			}
			remoteControl.uiHandler.sendEmptyMessageDelayed(0x109, 180);
			break;
		// The codes are hex, so 0x109 is 265 and 0x110 is 272. The values 0x10a to 0x10f fall
		// between them and have no case.
		case 0x110://返回
			String cmdcodefanhui = ActionMessages.buildKeyExit(1);
			if (remoteControl.snsMode) {
				if (remoteControl.snsDevice != null) {
					SNSManager.getInstance()
							.sendCommandToDevice(remoteControl.snsDevice, cmdcodefanhui);
				}
			} else {
				TvRemoteClient.getInstance().sendIfNonEmpty(cmdcodefanhui);
			}
			remoteControl.uiHandler.sendEmptyMessageDelayed(0x110, 180);
			break;
		case 0x111://上一个
			String previous = ActionMessages.buildKeyPrevious(1);
			if (remoteControl.snsMode) {
				SNSManager.getInstance()
						.sendCommandToDevice(remoteControl.snsDevice, previous);
			} else {
				TvRemoteClient.getInstance().sendIfNonEmpty(previous);
			}

			// Same 180 ms self-repeat as volume down.
			remoteControl.uiHandler.sendEmptyMessageDelayed(0x111, 180);
			break;
		case 0x112://下一个
			String cmd = ActionMessages.buildKeyNext(1);
			if (remoteControl.snsMode) {
				SNSManager.getInstance()
						.sendCommandToDevice(remoteControl.snsDevice, cmd);
			} else {
				TvRemoteClient.getInstance().sendIfNonEmpty(cmd);
			}
			remoteControl.uiHandler.sendEmptyMessageDelayed(0x112, 180);
			break;
		// Sends no key command and does not repost.
		case //退出应用带过场动画
		0x200:
			remoteControl.exitWithTransition();
			break;
		default: {
		}
		}
	}
}
