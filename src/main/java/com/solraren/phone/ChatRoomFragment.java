/*
 * Chat room screen: keeps the message list that ChatMessageAdapter draws, sends typed text, and
 * copies selected SNS callback events into Messages for ChatRoomHandler2. Joining takes two steps:
 * switchRoom sets roomIndex and joinRoom sends a config request, then the handler stores roomId
 * when the result event arrives and calls requestMessages to reload. The fragment registers with
 * SNSManager in onCreateView and unregisters in onDestroyView, after leaving the room. Pending
 * handler messages are dropped in onDestroy.
 */
package com.solraren.phone;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solraren.common.LoadingDialog;
import com.solraren.sns.ChatMessage;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsCallback;
import com.lanvitia.user.api.LoginManager;
import com.lanvitia.user.protocol.StreamType;
import com.lanvitia.user.vo.AlarmRecord;
import com.lanvitia.user.vo.UserVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatRoomFragment extends Fragment implements View.OnClickListener,
		SnsCallback {

	/**
	 * Shared with the adapter, which reads it, and with the handler, which clears it and appends
	 * incoming messages.
	 */
	List<ChatMessage> messages = new ArrayList<ChatMessage>();

	private ListView messageList = null;
	ChatMessageAdapter chatAdapter = null;

	private TextView inputText = null;
	private Button sendButton = null;

	/**
	 * Null until the handler stores the id from a successful join, and reset to null by
	 * leaveCurrentRoom.
	 */
	String roomId = null;
	/**
	 * -1 means no room is selected, and joinRoom and the delayed refresh both skip a negative
	 * index.
	 */
	int roomIndex = -1;
	private int pendingIndex = -1;
	private StreamType roomType = StreamType.Vod;

	/**
	 * Written by the handler from one of the forwarded events.
	 */
	int roomState = 0;

	LoadingDialog loadingDialog = null;

	List<AlarmRecord> members = new ArrayList<AlarmRecord>();

	/**
	 * Must equal the 0x100 case in ChatRoomHandler2, which performs the reload.
	 */
	private final int refreshWhat = 0x100;

	private ChatRoomListener listener = null;

	/**
	 * Sends nothing without a selected index; the join result returns later as a forwarded event.
	 */
	private void joinRoom(StreamType type) {
		if (roomIndex >= 0) {
			SNSManager.getInstance().sendConfig(type, roomIndex);
		}
	}

	void showToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Removing the pending refresh first merges rapid calls into one reload, 200 ms after the last
	 * call. The handler reads roomIndex from the fragment rather than from arg1.
	 */
	final void requestMessages() {
		handler.removeMessages(refreshWhat);
		Message msg = new Message();
		msg.what = refreshWhat;
		msg.arg1 = roomIndex;
		handler.sendMessageDelayed(msg, 200);
	}

	final void refreshChatList() {
		if (chatAdapter != null) {
			chatAdapter.notifyDataSetChanged();
		}
		if (messageList != null) {
			// Scrolls so that the newest message, the last row, is shown.
			messageList.setSelection(messages.size() - 1);
		}
	}

	/**
	 * A no-argument Handler posts to the looper of the thread that creates the fragment.
	 */
	private Handler handler = new ChatRoomHandler2(this);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.chatroom_chat_button) {
			String body = inputText.getText().toString();
			// Empty input only shows a toast and sends nothing.
			if (body.length() != 0) {
				ChatMessage item = new ChatMessage();
				UserVO user = LoginManager.getInstance().getChannel().getUser();
				item.senderId = user.getUserId();
				item.userId = user.getUserId();
				item.nickname = user.getNickname();
				item.content = body;
				// Stored as a millisecond string, the form the adapter parses for the time column.
				item.time = Long.toString(new java.util.Date().getTime());

				// Appended and shown before the network send, so the sender sees the message at
				// once.
				messages.add(item);

				inputText.setText("");
				refreshChatList();
				SNSManager.getInstance().sendMessage(roomId, body, "0");
				if (listener != null) {
					listener.onMessageSent(body);
				}
			} else {
				showToast("聊天消息不能为空!");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.media_fragment_chatroom_chat,
				null);

		messageList = (ListView) view.findViewById(R.id.chatroom_chat_listview);
		chatAdapter = new ChatMessageAdapter(this, getActivity());
		messageList.setAdapter(chatAdapter);

		inputText = (TextView) view.findViewById(R.id.chatroom_chat_text);
		sendButton = (Button) view.findViewById(R.id.chatroom_chat_button);
		sendButton.setOnClickListener(this);

		loadingDialog = new LoadingDialog(getActivity());

		SNSManager.getInstance().addListener(this);
		// Joins a room that switchRoom selected before this view existed.
		if (roomIndex >= 0) {
			joinRoom(roomType);
		}
		return view;
	}

	@Override
	public void onDestroy() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// The room is left while the fragment is still registered as a listener.
		leaveCurrentRoom();
		SNSManager.getInstance().removeListener(this);
		super.onDestroyView();
	}

	/**
	 * Acts only when a room id is known, and it clears both the index and the id, so a later
	 * switchRoom to the same index is not ignored.
	 */
	public void leaveCurrentRoom() {
		if (roomId != null) {
			SNSManager.getInstance().sendReport(roomId);
			roomIndex = -1;
			roomId = null;
		}
	}

	@Override
	public void dispatch(int what, int arg1, int arg2, Object obj) {
		// Only these event codes are forwarded. Each is copied into a Message so that
		// ChatRoomHandler2 handles it on the handler's thread.
		if (what == 161021974
				|| what == 161021958
				|| what == 161021959
				|| what == 161021968
				|| what == 161021969
				|| what == 161021970
				|| what == 161021960
				|| what == 161021961
				|| what == 161021972) {
			if (handler != null) {
				Message msg = new Message();
				msg.what = what;
				msg.arg1 = arg1;
				msg.arg2 = arg2;
				msg.obj = obj;
				handler.sendMessage(msg);
			}
		}
	}

	public void setListener(ChatRoomListener listener) {
		this.listener = listener;
	}

	public void switchRoom(StreamType type, int index) {
		// A negative index or the current room is ignored. From Vod room 3, switchRoom(Vod, 3)
		// does nothing, and switchRoom(Vod, 4) leaves room 3 and selects room 4.
		if (index >= 0 && (roomIndex != index || roomType != type)) {
			leaveCurrentRoom();

			roomType = type;
			roomIndex = index;
			// leaveCurrentRoom has just cleared roomId, so this call sends a join for the new
			// index.
			if (roomId == null) {
				joinRoom(type);
			} else {
				requestMessages();
			}
		}
	}

	/**
	 * Called by the handler after a successful join, and it does nothing without a room id.
	 */
	public void unsubscribeRoom() {
		if (roomId != null) {
			SNSManager.getInstance().submitFeedback(roomId);
		}
	}

}
