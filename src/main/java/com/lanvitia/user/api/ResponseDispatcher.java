/*
 * Receives each completed request as a ResultCallback and forwards it to one LoginManager by
 * calling the static LoginManager.dispatchResult with that manager. The request type carried by
 * the notification decides only whether forwarding happens. Every enumerated case makes the same
 * call, while types that are not listed fall to the default branch and are dropped silently. The
 * only state is the owner reference, so one instance can serve any number of results for its
 * manager.
 */
package com.lanvitia.user.api;

import com.lanvitia.user.listener.ResultCallback;
import com.lanvitia.user.notification.Notification2;
import com.lanvitia.user.protocol.ApiRequestType;
import com.lanvitia.user.vo.TaskRecord;

/**
 * Routes each finished request back to the LoginManager given at construction. Every listed request
 * type is forwarded with the same owner, notification and payload.
 */
class ResponseDispatcher implements ResultCallback
{

    /**
     * Set once in the constructor and never reassigned; it is passed as the first argument of
     * every dispatchResult call.
     */
    final LoginManager owner;
    ResponseDispatcher(LoginManager loginManager)
    {
        owner = loginManager;   
        
    }
    
    /**
     * Called with the finished request's notification and its payload. The payload is forwarded
     * unchanged as an Object, apart from the TaskRecord casts in three P2P cases.
     */
    @Override
    public void onResult(Notification2 requestInfo, Object data)
    {
        TaskRecord req;
        // A null request type would make the enum switch below throw NullPointerException, so
        // every notification must carry a type.
        ApiRequestType srcApiType = requestInfo.getRequestType();
        switch(srcApiType) {
        
            // Login and logout make the identical forwarding call. The case exists so that the
            // type is not swallowed by the default branch.
            case login_url:
                LoginManager.dispatchResult(owner,requestInfo,data); 
                break;
                
            case loginout_url:
                LoginManager.dispatchResult(owner,requestInfo,data); 
                break;
                
            case query_userinfo_url://查询用户信息
                LoginManager.dispatchResult(owner,requestInfo,data); 
                break;    
                
            case query_friend_list://查询好友列表
                LoginManager.dispatchResult(owner,requestInfo,data); 
                break;
                
            case update_nickname_url:
                LoginManager.dispatchResult(owner,requestInfo,data); 
                break;
                
            case update_markname_url://修改命名
                LoginManager.dispatchResult(owner,requestInfo,data); 
                break;
                

            case register_url:// 注册
            	LoginManager.dispatchResult(owner,requestInfo,data); 
                break;
                        
            // Nickname search and keyword search are separate request types, so each needs its own
            // case to be forwarded.
            case search_friend_by_nickname_url:// 查询昵称用户信息
                LoginManager.dispatchResult(owner,requestInfo,data);
                break;
                
            case search_friend_by_keyword_url://查询关键字查询用户信息
                LoginManager.dispatchResult(owner,requestInfo,data);          
                break;                

            case add_friend_url://添加好友
                LoginManager.dispatchResult(owner,requestInfo,data); 
                break;
                
            case delete_friend_url:// 删除好友
                LoginManager.dispatchResult(owner,requestInfo,data);
                break;
            

            case send_user_msg_url:// 发送用户消息
                LoginManager.dispatchResult(owner,requestInfo,data);
                break;

            case accept_addfriend_url:// 同意用户添加
                LoginManager.dispatchResult(owner,requestInfo,data);
                break;
            
            case refuse_addfriend_url:// 拒绝用户添加
                LoginManager.dispatchResult(owner,requestInfo,data);
                break;
                
            case message_listen_url:// 消息监听反馈
                LoginManager.dispatchResult(owner,requestInfo,data);
                break;
                
            case send_user_cycle_msg:// 发送用户循环消息
                LoginManager.dispatchResult(owner,requestInfo,data);
                break;
            
            case query_cycle_msg_url:// 循环消息查询
                LoginManager.dispatchResult(owner,requestInfo,data);
                break;
           
            // For P2P invite, accept and cancel, data is first cast to TaskRecord. A payload of
            // any other type fails with ClassCastException before dispatch, while a null payload
            // passes the cast and is forwarded.
            case udpp2p_invite_url:// P2P邀请
                req = (TaskRecord)data;
                // The cast yields the same object as data, so dispatchResult receives the same
                // reference either way.
                LoginManager.dispatchResult(owner,requestInfo,(TaskRecord)data);
                break;
                
            // Refusing an invite and exchanging P2P messages involve no cast, so a payload of any
            // type is forwarded.
            case udpp2p_refuse_invite_url:// P2P拒绝邀请
                LoginManager.dispatchResult(owner,requestInfo,data);
                break;
                
            case udpp2p_accept_invite_url:// P2P接收邀请
                req = (TaskRecord)data;
                LoginManager.dispatchResult(owner,requestInfo,data);
                break;
                
             case udpp2p_calcel_url:// P2P取消
                req = (TaskRecord)data;
                LoginManager.dispatchResult(owner,requestInfo,data);
                break;
                
            case udpp2p_exchange_msg_url:// P2P消息交换
                LoginManager.dispatchResult(owner,requestInfo,data);
                break;
                
            // Device action, device list and device message results are forwarded the same way, so
            // the manager receives device results as well.
            case update_device_action_url:// 设备动作更新
                LoginManager.dispatchResult(owner,requestInfo,data);
                break;
                
            case query_device_list_url:// 查询设备列表
                LoginManager.dispatchResult(owner,requestInfo,data);
                break;
                
            case send_device_msg_url:// 设备消息
                LoginManager.dispatchResult(owner,requestInfo,data);          
                break;                
                
             // The chat-room cases from here down to the signaling message all forward the same
             // way. A chat-room request type without a case here has its results dropped by the
             // default branch.
             case chatroom_batch_get_id_url:// 批量获取聊天室id
                LoginManager.dispatchResult(owner,requestInfo,data);          
                break;                   
                
             case chatroom_top_get_url:// 获取聊天室首部
                LoginManager.dispatchResult(owner,requestInfo,data);          
                break;        
                
            case chatroom_create_url:// 聊天室创建
                LoginManager.dispatchResult(owner,requestInfo,data);          
                break;        
                
            case chatroom_delete_url:// 聊天室删除
                LoginManager.dispatchResult(owner,requestInfo,data);          
                break;         
                
             case chatroom_join_url:// 加入聊天室
                LoginManager.dispatchResult(owner,requestInfo,data);          
                break;       
                
             case chatroom_quit_url:// 退出聊天室
                LoginManager.dispatchResult(owner,requestInfo,data);
                break;
                 
            case chatroom_get_member_count_url:
                LoginManager.dispatchResult(owner,requestInfo,data);                          
                break;    

            case chatroom_get_memeber_list_url://获取聊天室成员列表
                LoginManager.dispatchResult(owner,requestInfo,data);          
                break;        
                
            case chatroom_send_msg_url:// 聊天室发送消息
                LoginManager.dispatchResult(owner,requestInfo,data);          
                break;        
                
             case chatroom_msg_history_url:// 消息历史消息
                LoginManager.dispatchResult(owner,requestInfo,data);          
                break;          
                
            case chatroom_send_private_msg_url:// 聊天室发送私有消息
                LoginManager.dispatchResult(owner,requestInfo,data);          
                break;                   
 
            case chatroom_child_room_url:// 聊天室子聊天室
                LoginManager.dispatchResult(owner,requestInfo,data);          
                break;      
                
             case chatroom_invite_member_join_url:// 聊天室成员邀请
                LoginManager.dispatchResult(owner,requestInfo,data);          
                break;      
                
             case chatroom_accept_join_url:// 聊天室成员接受邀请
                LoginManager.dispatchResult(owner,requestInfo,data);          
                break;      
           
            case chatroom_refuse_join_url:// 聊天室拒绝加入
                LoginManager.dispatchResult(owner,requestInfo,data);          
                break;        
           
              case chatroom_batch_add_member_url:// 聊天室批量添加用户
                LoginManager.dispatchResult(owner,requestInfo,data);          
                break;        
              
               case chatroom_batch_remove_member_url:// 聊天室批量移除用户
                LoginManager.dispatchResult(owner,requestInfo,data);          
                break;        
              
              case chatroom_get_info_url:// 获取聊天室信息
                LoginManager.dispatchResult(owner,requestInfo,data);          
                break;        
              
              case chatroom_signaling_msg_url:// 聊天室信令
                LoginManager.dispatchResult(owner,requestInfo,data);          
                break;
        
            // Any request type not named above ends here, and its result is discarded without
            // logging.
            default:
                break;
        }
    }
    
}
