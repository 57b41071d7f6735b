/*
 * Builds the P2P channel requests for create, invite, accept, cancel and signalling message. Each
 * is sent through the shared session with a new request id, and that id is returned. Arguments
 * that may be null are added only when present, so the server gets a key only together with a
 * value. cancelP2p also removes the channel id from RequestCache, and it sends nothing when the id
 * is null.
 */
package com.lanvitia.user.api;

import com.lanvitia.user.cache.RequestCache;
import com.lanvitia.user.config.ApiEndpoints;
import com.lanvitia.user.protocol.ChatType;
import com.lanvitia.user.protocol.HttpMethod;
import com.lanvitia.user.util.IdGenerator;

import java.util.HashMap;
import java.util.Map;

public class P2pApi extends BaseApi {

    /**
     * 创建一个p2p通道
     */
    public String createP2p(int inviteeId, String udpp2pId) {

        Map<String, Object> params = new HashMap<>();

        String requestId = IdGenerator.generate();

        // With a null id the POST goes out with an empty map.
        if (udpp2pId != null) {
            params.put("udpp2p_id", udpp2pId);
        }

        session.sendRequest(session, ApiEndpoints.createP2pUrl(), params, HttpMethod.POST, session.getTimeout(), requestId);
        return requestId;

    }

    /**
     * 邀请p2p
     */
    public String inviteP2p(ChatType inviteType, int inviteeId) {

        Map<String, Object> params = new HashMap<>();
        String requestId = IdGenerator.generate();

        //被邀请人
        params.put("invitee_id", inviteeId);
        //类型
        params.put("type", inviteType.getCode());
        session.sendRequest(session, ApiEndpoints.inviteP2pUrl(), params, HttpMethod.POST, session.getTimeout(), requestId);
        return requestId;
    }

    /**
     * 通过发送 udpp2pId,接受邀请
     */
    public String acceptP2p(String udpp2pId) {

        Map<String, Object> params = new HashMap<>();
        String requestId = IdGenerator.generate();

        if (udpp2pId != null) {
            params.put("udpp2p_id", udpp2pId);
        }
        session.sendRequest(session, ApiEndpoints.acceptP2pUrl(), params, HttpMethod.POST, session.getTimeout(), requestId);
        return requestId;
    }

    /**
     * 取消p2p,从缓存中取消请求
     */
    public String cancelP2p(String udpp2pId, String reason) {

        Map<String, Object> params = new HashMap<>();
        String requestId = IdGenerator.generate();

        if (udpp2pId != null) {
            // The cache entry is removed before the request goes out, so it is gone even if the
            // cancel request later fails.
            RequestCache.getCache().remove(udpp2pId);
            params.put("udpp2p_id", udpp2pId);

            if (reason != null) {
                params.put("reason", reason);
            }

            // Sent only for a non-null udpp2pId. With null, a generated id is still returned even
            // though no request was made.
            session.sendRequest(session, ApiEndpoints.cancelP2pUrl(), params, HttpMethod.POST, session.getTimeout(), requestId);
        }

        return requestId;
    }

    /**
     * 发送信令数据
     */
    public String sendP2pMessage(String udpp2pId, String msgs) {
        String requestId = IdGenerator.generate();

        Map<String, Object> params = new HashMap<>();
        if (udpp2pId != null) {
            params.put("udpp2p_id", udpp2pId);
        }

        if (msgs != null) {
            params.put("message", msgs);
        }

        // Sent even when both arguments are null, as a POST with an empty map.
        session.sendRequest(session, ApiEndpoints.p2pMessageUrl(), params, HttpMethod.POST, session.getTimeout(), requestId);

        return requestId;
    }

}
