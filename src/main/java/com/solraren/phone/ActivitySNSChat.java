/*
 * Runs a one-to-one chat screen. onCreate looks up the friend, fills messages from SNSManager's
 * stored history and registers this activity as an SNS listener. Every change to messages is
 * followed by scheduleRefresh, which posts message 100 to ChatMessageHandler. Sending appends a
 * row with a loading icon and maps the request id to that row in pendingMessageIds. Of the
 * SNSManager callbacks, only 161022208 and 161022224 are forwarded to the handler. onDestroy
 * unregisters, drops queued handler messages and nulls the handler, so later dispatches and
 * refreshes do nothing.
 */
package com.solraren.phone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solraren.common.ButtonDialog;
import com.solraren.common.ButtonItem;
import com.solraren.sns.ChatMessage2;
import com.solraren.sns.Friend;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * One-to-one chat with the friend whose id comes in the "friendid" extra. ServiceRunTime checks
 * this class name to tell whether a chat is on top.
 */
public class ActivitySNSChat extends Activity implements SnsCallback, View.OnClickListener {

	/**
	 * Request code for ActivitySNSFriendInfo, checked again in onActivityResult.
	 */
	private static final int friendInfoRequest = 1;

	/**
	 * Stays null when the id is unknown; onCreate then finishes before any view or listener is set
	 * up.
	 */
	Friend friend = null;
	/** One map a row: "person" 0 = me / 1 = friend, "text", "icon" (send state), "avatar". */
	final ArrayList<HashMap<String, Object>> messages = new ArrayList<HashMap<String, Object>>();
	/** Request id of a message being sent → its row in messages. */
	final Map<String, Integer> pendingMessageIds = new HashMap<String, Integer>();
	ChatListAdapter chatAdapter = null;
	ListView historyList = null;
	GridView chatTypeGrid = null;
	List<ChatMessageEntry> menuActions = new ArrayList<ChatMessageEntry>();
	ButtonDialog contextMenu = null;
	final View.OnClickListener menuClickListener = new ChatActionClickListener(this);
	final View.OnClickListener menuDismissListener = new ChatAltActionClickListener(this);
	final View.OnClickListener historyClickListener = new ChatItemClickListener(this);

	/**
	 * Set to null in onDestroy. Every use in this class checks for null first.
	 */
	private Handler handler = new ChatMessageHandler(this);
	private EditText inputText = null;
	private ImageButton backButton = null;
	private ImageButton moreButton = null;
	private View sendButton = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sns_chat);

		// A missing extra becomes -1.
		friend = SNSManager.getInstance().getUserById(getIntent().getIntExtra("friendid", -1));
		if (friend == null) {
			finish();
			// finish() does not end onCreate, so the return is needed to skip the setup below.
			return;
		}

		((TextView) findViewById(R.id.snsChatTitle)).setText(friend.getName());
		backButton = (ImageButton) findViewById(R.id.snsChatBack);
		moreButton = (ImageButton) findViewById(R.id.snsChatMore);
		sendButton = findViewById(R.id.snsChatSend);
		inputText = (EditText) findViewById(R.id.snsChatInput);
		historyList = (ListView) findViewById(R.id.snsChatHistoryList);
		chatTypeGrid = (GridView) findViewById(R.id.snsChatTypeGrid);
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		inputText.setOnTouchListener(new ChatTouchHideListener(this));
		historyList.setOnTouchListener(new ChatHideKeyboardTouchListener(this));

		// Row layouts and view ids are given in me-then-friend order: avatar and text of the "me"
		// layout, then avatar and text of the other, matching the "avatar" and "text" keys.
		chatAdapter = new ChatListAdapter(this, this, messages,
				new int[] { R.layout.sns_chat_item_me, R.layout.sns_chat_item_other },
				new String[] { "avatar", "text" },
				new int[] { R.id.chatlist_avatar_me, R.id.chatlist_text_me,
						R.id.chatlist_avatar_other, R.id.chatlist_text_other });
		historyList.setAdapter(chatAdapter);

		List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
		// Grid order is voice first, then video.
		types.add(chatType(android.R.drawable.ic_btn_speak_now, R.string.sns_chat_voice));
		types.add(chatType(android.R.drawable.ic_menu_camera, R.string.sns_chat_video));
		chatTypeGrid.setAdapter(new ChatSimpleAdapter(this, this, types, R.layout.sns_chat_type_item,
				new String[] { "icon", "name" }, new int[] { R.id.chatTypeIcon, R.id.chatTypeName }));
		chatTypeGrid.setOnItemClickListener(new ChatOptionItemClickListener(this));

		// The history is shown and marked read; 161022225 then clears the badge and notification.
		for (ChatMessage2 m : SNSManager.getInstance().getUserMessages(friend)) {
			m.read = true;
			// A sent message becomes a row of mine (person 0), a received one the friend's. Icon
			// -1 marks history rows, which have no send in progress.
			addMessage(m.content, m.sent ? 0 : 1, -1);
		}
		SNSManager.getInstance().sendStatus(friend.userId);
		SNSManager.getInstance().addListener(this);
		// History rows only show once the queued refresh runs.
		scheduleRefresh();
	}

	private Map<String, Object> chatType(int icon, int name) {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("icon", icon);
		item.put("name", getString(name));
		return item;
	}

	@Override
	protected void onDestroy() {
		SNSManager.getInstance().removeListener(this);
		if (handler != null) {
			// Drops queued refresh and SNS messages so none run after the activity is gone.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		if (friend != null) {
			// messages that arrived while open were marked read by the handler
			SNSManager.getInstance().sendStatus(friend.userId);
		}
		super.onDestroy();
	}

	/** Appends a row and returns its index. */
	int addMessage(String text, int person, int icon) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("person", person);
		// A null text is stored as "". The avatar follows person: 0 gets the default user head,
		// any other value the online icon.
		row.put("text", text == null ? "" : text);
		row.put("icon", icon);
		row.put("avatar", person == 0 ? R.drawable.main_menu_default_user_head : R.drawable.main_menu_icon_user_online);
		messages.add(row);
		// messages is only appended to in this class, so the returned index stays that row's
		// position; pendingMessageIds relies on this.
		return messages.size() - 1;
	}

	void scheduleRefresh() {
		if (handler != null) {
			// Removing first collapses several changes into one pending refresh. For example,
			// three quick sends before the handler runs leave a single message 100 queued.
			handler.removeMessages(100);
			handler.sendEmptyMessage(100);
		}
	}

	private void sendText() {
		String text = inputText.getText().toString();
		// Whitespace-only input is ignored and left in the field.
		if (text.trim().length() == 0) {
			return;
		}
		// The row shows at once with the loading icon, before the request is created.
		int row = addMessage(text, 0, R.id.sns_chat_message_loading);
		String requestId = SNSManager.getInstance().createRequest(friend, text);
		if (requestId != null) {
			pendingMessageIds.put(requestId, row);
		} else {
			// With no request id there is nothing to match an answer against, so the row is marked
			// as failed right away and is not tracked.
			messages.get(row).put("icon", R.drawable.sns_chat_msg_send_error);
		}
		inputText.setText("");
		scheduleRefresh();
	}

	/** Copy always; open link and dial when the text holds a web address or a phone number. */
	void showMessageMenu(String text) {
		if (text == null) {
			return;
		}
		// menuActions and items are filled in the same order, so they share indexes. The ints 0, 1
		// and 2 given to ButtonItem are fixed per action kind, not positions.
		menuActions.clear();
		List<ButtonItem> items = new ArrayList<ButtonItem>();
		menuActions.add(new ChatMessageEntry(this, ChatMessageAction.ChatMessageCopy, text));
		items.add(new ButtonItem(getString(R.string.sns_chat_copy), 0));
		Matcher url = Patterns.WEB_URL.matcher(text);
		// Only the first web address and the first phone number found are offered.
		if (url.find()) {
			menuActions.add(new ChatMessageEntry(this, ChatMessageAction.ChatMessageLink, url.group()));
			items.add(new ButtonItem(getString(R.string.sns_chat_open_link) + " " + url.group(), 1));
		}
		Matcher phone = Patterns.PHONE.matcher(text);
		if (phone.find()) {
			menuActions.add(new ChatMessageEntry(this, ChatMessageAction.ChatMessagePhone, phone.group()));
			items.add(new ButtonItem(getString(R.string.sns_chat_dial) + " " + phone.group(), 2));
		}
		contextMenu = new ButtonDialog(this, items);
		contextMenu.setOnItemClickListener(new ChatMessageMenuListener(this));
		contextMenu.show();
	}

	void openUrl(String url) {
		if (!url.contains("://")) {
			url = "http://" + url;
		}
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	void dialPhone(String number) {
		// ACTION_DIAL opens the dialer with the number filled in; the user still places the call.
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	void openUserInfo() {
		startActivity(new Intent(this, ActivitySNSUserInfo.class));
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	void openFriendInfo() {
		Intent intent = new Intent(this, ActivitySNSFriendInfo.class);
		intent.putExtra("USER_ID", friend.userId);
		// Started for a result so that a removed friend can close this chat.
		startActivityForResult(intent, friendInfoRequest);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	void startTalkRequest(boolean video) {
		// Hides the call-type grid so it is closed when the user comes back from the call screen.
		chatTypeGrid.setVisibility(View.GONE);
		Intent intent = new Intent(this, ActivitySNSChatTalkRequest.class);
		intent.putExtra("friendid", friend.userId);
		intent.putExtra("video", video);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// result 1: the friend was removed, so there is nobody left to chat with
		if (requestCode == friendInfoRequest && resultCode == 1) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// View does not override equals, so these checks compare identity.
		if (v.equals(backButton)) {
			finish();
			overridePendingTransition(R.anim.push_right_out, R.anim.push_right_in);
		} else if (v.equals(sendButton)) {
			sendText();
		} else if (v.equals(moreButton)) {
			// The more button toggles the grid. Opening it also hides the soft keyboard.
			boolean show = chatTypeGrid.getVisibility() != View.VISIBLE;
			if (show) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
			}
			chatTypeGrid.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void dispatch(int what, int arg1, int arg2, Object obj) {
		// Copies the callback's values into a Message so they are handled on the handler's thread.
		// The null check stops events that arrive after onDestroy.
		if ((what == 161022208 || what == 161022224) && handler != null) {
			Message msg = new Message();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			handler.sendMessage(msg);
		}
	}
}
