/*
 * Routes each push notification from the session's sender by its type code.
 * PushMessageType.fromCode maps the status, and every listed type is forwarded unchanged to the
 * manager's postEvent, most of them then logged. Only the expired-login and login-elsewhere types
 * first force the session to log out. Types with no case fall to default and are dropped without
 * being posted. Logging reads the payload field that matches the type, so each logged type relies
 * on the sender having filled that field.
 */
package com.lanvitia.user.api;

import com.lanvitia.user.listener.MessageHandler;
import com.lanvitia.user.network.UserSession;
import com.lanvitia.user.notification.Notification2;
import com.lanvitia.user.protocol.PushMessageType;
import com.lanvitia.user.util.Logger;

class NotificationListener extends MessageHandler {

    /**
     * This is the session the listener was attached to. forceLogout acts on it, not on whatever
     * the manager's channel is now.
     */
    private final UserSession channel;
    final LoginManager manager;

    NotificationListener(LoginManager manager, UserSession session) {
        this.manager = manager;
        this.channel = session;
    }

    @Override
    public void handle(Notification2 notification) {
        // If fromCode returns null for an unknown code, switching on it throws
        // NullPointerException. An enum value with no case goes to default.
        PushMessageType msgType = PushMessageType.fromCode(notification.getStatus());
        switch (msgType) {
            case NO_NETWORK:
                manager.postEvent(notification);
                Logger.info(".....本地网络已经断开...");
                break;

            case GATE_AWAY_504:
                manager.postEvent(notification);
                Logger.info("本地网络异常504错误...");
                break;
            case LOGIN_OUT_OF_DATE:
                // Logging out before posting means handlers of this event see a session that is
                // already forced out.
                channel.forceLogout();
                manager.postEvent(notification);
                Logger.info("\n登陆已经过时");
                break;
            case LOGIN_ERROR:
                channel.forceLogout();
                manager.postEvent(notification);
                Logger.info("\n有人登录了你的账号......");
                break;
            case FRIEND_APPLY:
                manager.postEvent(notification);
                // This needs content set. A null content throws here, after the event has already
                // been posted.
                Logger.info("收到来自于-test" + notification.getContent().getUserId() + ":添加好友请求.");
                break;
            case FRIEND_AGREE_YOUR_APPLY:
                manager.postEvent(notification);
                Logger.info("好友-test" + notification.getContent().getUserId() + ":" + notification.getContent().getContent());
                break;
            case YOUR_BY_REMOVE_FRIEND:
                manager.postEvent(notification);
                Logger.info("好友-test" + notification.getContent().getUserId() + ":" + notification.getContent().getContent());
                break;
            case YOUR_FRIEND_LINE:
                manager.postEvent(notification);
                Logger.info("好友-test" + notification.getContent().getUserId() + ":" + notification.getContent().getContent());
                break;
            case YOUR_FRIEND_OFFLINE:
                manager.postEvent(notification);
                Logger.info("好友-test" + notification.getContent().getUserId() + ":" + notification.getContent().getContent());
                break;
            // Posted without logging, so no payload field is read and none is needed.
            case FRIEND_NICKNAME_UPDATE:
                manager.postEvent(notification);
                break;
            case FRIEND_AVATAR_UPDATE:
                manager.postEvent(notification);
                break;
            case FRIEND_MESSAGE:
                manager.postEvent(notification);
                // Friend messages carry sender id and text in content, not in the chatRoom slot.
                Logger.info("登陆用户收到来自于-[test" + notification.getContent().getUserId() + "]的好友消息:" + notification.getContent().getContent());
                break;
            case FRIEND_SHARE_YOUR_MESSAGE:
                manager.postEvent(notification);
                Logger.info("好友-test" + notification.getContent().getUserId() + ":" + notification.getContent().getContent());
                break;

            case OTHER_DEVICE_UPDATE:
                manager.postEvent(notification);
                // Device pushes need device set. The online and offline cases also need
                // getDeviceType(), or the log line throws.
                Logger.info("设备更新:"+notification.getDevice().getDeviceId());
                break;
            case OTHER_DEVICE_USER_LINE:
                manager.postEvent(notification);
                Logger.info("设备:"+notification.getDevice().getDeviceName()+"-"+notification.getDevice().getDeviceType().getDescription()+"上线了..");
                break;

            case OTHER_DEVICE_USER_OFFLINE:
                manager.postEvent(notification);
                Logger.info("设备:"+notification.getDevice().getDeviceName()+"-"+notification.getDevice().getDeviceType().getDescription()+"离线了..");
                break;
            case CURRENT_DEVICE_MSG:
                manager.postEvent(notification);
                // Reads the device id and message body from the device payload rather than from
                // content.
                Logger.info("设备消息:"+notification.getDevice().getDeviceId()+",消息:"+notification.getDevice().getMsgBody());
                break;
            case INVITE_RQUEST:
                //收到一个邀请通道请求
                manager.postEvent(notification);
                // The friend id comes from the invite payload, so invite notifications must set
                // it.
                Logger.info("\n收到来自于好友:["+notification.getInvite().getFriendId()+"]p2p请求.");
                break;
            case REFUSE_INVITE_RQUEST:
                //好友拒绝了你的p2p请求
                manager.postEvent(notification);
                Logger.info("\n被邀请者拒绝了你的P2P请求");
                break;
            case ACCEPT_INVITE_RQUEST:
                //好友接受了你的p2p请求
                manager.postEvent(notification);
                Logger.info("\n 被邀请者接受了你的P2P请求");
                break;
            case CANCEL_INVITE_RQUEST:
                //好友取消了你的邀请通信请求
                manager.postEvent(notification);
                Logger.info("\n P2P通信被取消");
                break;

            // Posted only. Neither this nor the signalling case reads any payload, so either may
            // arrive bare.
            case NOTICE_OTHER_DEVICE_MSG:
                manager.postEvent(notification);
                break;
            case SIGNALING_EXCHANGE_MESSAGE:
                //好友之间信令交换
                manager.postEvent(notification);
                break;
            case MEDIA_CHATROOM_MSG:
                manager.postEvent(notification);
                // Room and private chat messages take the sender nickname and body from chatRoom.
                Logger.info("来自于"+notification.getChatRoom().getFromUserNickname()+"聊天消息:"+notification.getChatRoom().getMsgBody());
                break;
            case MUCROOM_PRIVATE_MSG:
                manager.postEvent(notification);
                Logger.info("来自于私有消息"+notification.getChatRoom().getFromUserNickname()+"聊天消息:"+notification.getChatRoom().getMsgBody());
                break;
            case MUCROOM_MEMBER_JOIN:
                manager.postEvent(notification);
                // Join and quit read the nickname from member.
                Logger.info("成员"+notification.getMember().getUserNickname()+"加入");
                break;
            case MUCROOM_MEMBER_QUIT:
                manager.postEvent(notification);
                Logger.info("成员"+notification.getMember().getUserNickname()+"退出");
                break;
            case MUCROOM_CREATED:
                manager.postEvent(notification);
                // Room lifecycle types read room. Creation logs the title, while deletion and
                // invitation log the room id.
                Logger.info("聊天室["+notification.getRoom().getTitle()+"]建立");
                break;
            case MUCROOM_DELETED:
                manager.postEvent(notification);
                Logger.info("聊天室["+notification.getRoom().getRoomId()+"]销毁");
                break;
            case MUCROOM_INVITATION:
                manager.postEvent(notification);
                Logger.info("聊天室["+notification.getRoom().getRoomId()+"]邀请");
                break;
            case MUCROOM_SIGNALING_MSG:
                manager.postEvent(notification);
                break;
            case MUCROOM_MSG:
                manager.postEvent(notification);
                Logger.info("聊天室["+notification.getChatRoom().getFromUserNickname()+"]消息:"+notification.getChatRoom().getMsgBody());
                break;
            // Unlisted types are neither posted nor logged, so dispatch listeners never receive
            // them.
            default:
                break;
        }
    }

}
