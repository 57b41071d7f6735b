/*
 * Builds client requests for friend-list, friend-removal, message, search, markname and nickname
 * operations, and hands each one to the session inherited from BaseApi. Every method follows the
 * same three steps. It generates a request ID, fills a parameter map with its arguments under
 * snake_case keys, and calls sendRequest with a fixed endpoint, an HTTP method and the session's
 * timeout. Each method returns only the generated ID and never a response, so a caller that needs
 * the outcome must keep that ID.
 */
package com.lanvitia.user.api;

import com.lanvitia.user.config.ApiEndpoints;
import com.lanvitia.user.protocol.HttpMethod;
import com.lanvitia.user.util.IdGenerator;

import java.util.HashMap;
import java.util.Map;

/**
 * 好友管理--API
 */
public class FriendApi extends BaseApi
{
    /**
     *  查询好友列表
     * @return 返回请求ID
     */
    public String queryFriendList()
    {
        // The ID is created before sending, so the same value travels with the request and is
        // handed back to the caller.
        String _requestId = IdGenerator.generate();
        Map<String, Object> params = new HashMap<String, Object>();

        // An empty params map is sent, so the request carries only the session's headers.
        session.sendRequest(session, ApiEndpoints.queryFriendListUrl(), params, HttpMethod.GET, session.getTimeout(),_requestId);
        
        return _requestId;
    }

    
    /**
     * 删除好友
     * @param relatedUserId
     * @return 返回请求ID
     */
    public String deleteFriend(int relatedUserId)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        String _requestId = IdGenerator.generate();
        params.put("related_user_id", relatedUserId);

        // Sent as POST, with the int user ID boxed into the map as an Integer under
        // related_user_id.
        session.sendRequest(session, ApiEndpoints.deleteFriendUrl(), params, HttpMethod.POST, session.getTimeout(),_requestId);
        
        return  _requestId;
    }
    
    /**
     * 推送消息发送
     * @param toUserId
     * @param msgBody
     * @return 返回请求ID
     */
    public String sendUserMsg(int toUserId,String msgBody)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        String _requestId = IdGenerator.generate();
        // Both arguments go into the map as given; a null msgBody is stored as a null value, and
        // how that is sent is up to sendRequest.
        params.put("to_user_id", toUserId);
        params.put("msg_body", msgBody);        
        
        session.sendRequest(session, ApiEndpoints.sendUserMsgUrl(), params, HttpMethod.POST, session.getTimeout(),_requestId);

        return _requestId;
    }
    
    /**
     * 修改好友备注
     * @param relatedUserId
     * @param markname
     * @param verifyMsg
     * @return 返回请求ID
     */
    public String updateFriendMarkname(int relatedUserId,
                                       String markname,
                                       String verifyMsg)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        String _requestId = IdGenerator.generate();
        params.put("related_user_id", relatedUserId);
        params.put("markname", markname);               
        // Three keys are sent here, while updateMarkname below sends only related_user_id and
        // markname, to a different endpoint.
        params.put("verify_msg", verifyMsg);        
        
        session.sendRequest(session, ApiEndpoints.updateFriendMarknameUrl(), params, HttpMethod.POST, session.getTimeout(),_requestId);
        
        return _requestId;
    }
    
    /**
     * 查询好友信息
     * @param keyword
     * @return 返回请求ID
     */
    public String searchFriendByKeyword(String keyword)
    {
        Map<String, Object> params = new HashMap<String, Object>();
        String _requestId = IdGenerator.generate();
        params.put("keyword", keyword);
 
        // Unlike the POST methods, the keyword goes out with a GET request, and this method does
        // no trimming or encoding of it.
        session.sendRequest(session, ApiEndpoints.searchFriendByKeywordUrl(), params, HttpMethod.GET, session.getTimeout(),_requestId);
        return _requestId;
    }
    
    /**
     * 修改用户命名
     * @param relatedUserId
     * @param markname
     * @return 返回请求ID
     */
    public String updateMarkname(int relatedUserId, String markname)
    {

    	String _requestId = IdGenerator.generate();
    	Map<String, Object> params = new HashMap<String, Object>();
        params.put("related_user_id", relatedUserId);
        params.put("markname", markname);
        
        session.sendRequest(session, ApiEndpoints.updateMarknameUrl(), params, HttpMethod.POST, session.getTimeout(),_requestId);
        return _requestId; 
    }
    
    /**
     * 修改用户昵称
     * @param relatedUserId
     * @param markname
     * @return 返回请求ID
     */
    public String updateNickname(int relatedUserId,String markname)
    {
           
    	Map<String, Object> params = new HashMap<String, Object>();
    	String _requestId = IdGenerator.generate();
        params.put("related_user_id", relatedUserId);
        // The argument named markname is stored under the markname key and sent to the nickname
        // endpoint.
        params.put("markname", markname);        
        session.sendRequest(session, ApiEndpoints.updateNicknameUrl(), params, HttpMethod.POST, session.getTimeout(),_requestId);       
        return _requestId;
    }    
    
}
