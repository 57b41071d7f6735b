/*
 * Applies the SNS events that ChatRoomFragment forwards to the fragment's state: it dismisses the
 * loading dialog, shows result toasts, stores the member list and room state, and appends incoming
 * messages. A successful join stores roomId and schedules a refresh. The delayed 0x100 refresh
 * shows the loading dialog, sends a request for the room and clears the list, so the messages that
 * come back replace the old ones.
 */
package com.solraren.phone;

import android.os.Handler;
import android.os.Message;

import com.solraren.sns.ChatMessage;
import com.solraren.sns.SNSManager;
import com.lanvitia.user.protocol.ErrorCode;
import com.lanvitia.user.vo.AlarmRecord;

import java.util.List;

class ChatRoomHandler2 extends Handler {

  private final ChatRoomFragment fragment;

  ChatRoomHandler2(ChatRoomFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
    case 161021958: {
      if (fragment.loadingDialog != null) {
        fragment.loadingDialog.dismiss();
      }
      // Success means arg1 equals the short value of the NO_ERROR code.
      if (ErrorCode.NO_ERROR.getCode().shortValue() == msg.arg1) {
        fragment.showToast("已经加入聊天室");
        fragment.unsubscribeRoom();
      } else {
        fragment.showToast("加入聊天室失败!");
      }
      break;
    }
    case 161021959: {
      if (ErrorCode.NO_ERROR.getCode().shortValue() == msg.arg1) {
        fragment.showToast("得到聊天室成员列表:");
        fragment.members = (List<AlarmRecord>) msg.obj;
      } else {
        fragment.showToast("获取聊天成员失败!");
      }
      break;
    }
    case 161021960: {
      ChatMessage chat = (ChatMessage) msg.obj;
      fragment.messages.add(chat);
      fragment.refreshChatList();
      break;
    }
    case 161021972: {
      fragment.roomState = msg.arg1;

      break;
    }
    case 161021974:
      if (ErrorCode.NO_ERROR.getCodeValue().shortValue() != msg.arg1) {
        fragment.showToast("加入聊天室失败!");
      } else {
        // roomId must be stored before requestMessages, because the refresh sends fragment.roomId.
        fragment.roomId = (String) msg.obj;
        fragment.requestMessages();
      }
      break;
    // Must match refreshWhat in ChatRoomFragment.
    case 0x100: {
      if (fragment.roomIndex >= 0) {
        if (fragment.loadingDialog != null) {
          fragment.loadingDialog.show("数据获取中....");
        }
        SNSManager.getInstance().sendHeartbeat(fragment.roomId);
        // Clearing the list and invalidating the adapter empties the view until new messages are
        // appended.
        fragment.messages.clear();
        if (fragment.chatAdapter != null) {
          fragment.chatAdapter.notifyDataSetInvalidated();
        }
      }
      break;
    }
    default:
      break;
    }
  }

}
