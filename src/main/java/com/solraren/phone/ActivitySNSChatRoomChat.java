/*
 * Shows a chat room's message list. onCreate registers with SNSManager and, when a room id is
 * given, shows the loading dialog and calls sendHeartbeat with that id. SNSManager events
 * 161021958, 161021959 and 161021960 are copied into messages for ChatRoomHandler, which was
 * created on the main thread with the activity. Back opens a confirmation dialog instead of
 * closing the screen.
 */
package com.solraren.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.solraren.common.LoadingDialog;
import com.solraren.sns.ChatMessage;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat room as a screen of its own: joins the room named by the "ROOM_ID" extra and shows its
 * messages; leaving is asked on back. Nothing in the app starts it (ChatRoomFragment is the room
 * used by the media screens).
 */
public class ActivitySNSChatRoomChat extends Activity implements SnsCallback {

	String roomId = null;
	LoadingDialog loadingDialog = null;
	@SuppressWarnings("rawtypes")
	List roomMembers = new ArrayList();
	final List<ChatMessage> messages = new ArrayList<ChatMessage>();

	private ListView messageList = null;
	private ChatRoomMessageAdapter adapter = null;
	private Handler handler = new ChatRoomHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sns_chatroom_chat);
		messageList = (ListView) findViewById(R.id.snsChatRoomList);
		adapter = new ChatRoomMessageAdapter(this, this);
		messageList.setAdapter(adapter);
		loadingDialog = new LoadingDialog(this);

		roomId = getIntent().getStringExtra("ROOM_ID");
		SNSManager.getInstance().addListener(this);
		if (roomId != null) {
			// With no ROOM_ID, no request is sent and no loading dialog appears.
			loadingDialog.show();
			SNSManager.getInstance().sendHeartbeat(roomId);
		}
	}

	@Override
	protected void onDestroy() {
		SNSManager.getInstance().removeListener(this);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		// loadingDialog is assigned in onCreate before anything that could return early, so it is
		// set here.
		loadingDialog.dismiss();
		super.onDestroy();
	}

	void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	void refreshMessages() {
		adapter.notifyDataSetChanged();
		// Scrolls so the newest message, the last one, is shown.
		messageList.setSelection(messages.size() - 1);
	}

	@Override
	public void onBackPressed() {
		// The activity is not finished here. ChatRoomLeaveListener handles OK and
		// ChatRoomDismissListener handles cancel.
		new AlertDialog.Builder(this).setMessage(R.string.sns_chatroom_leave)
				.setPositiveButton(android.R.string.ok, new ChatRoomLeaveListener(this))
				.setNegativeButton(android.R.string.cancel, new ChatRoomDismissListener(this))
				.show();
	}

	@Override
	public void dispatch(int what, int arg1, int arg2, Object obj) {
		// Only these three events are forwarded. The null check stops events that arrive after
		// onDestroy.
		if ((what == 161021958 || what == 161021959 || what == 161021960) && handler != null) {
			Message msg = new Message();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	}
}
