/*
 * Builds chat-room requests for listing rooms, opening one, fetching a room or its members,
 * leaving, attaching media and sending playback progress. Each is sent through the shared session
 * with its timeout. Every method generates a request id, fills a map keyed by wire names, sends it
 * and returns the id. List and fetch calls use GET and the rest use POST. Unlike P2pApi, values
 * are put with no null checks, so a null argument becomes a null map entry.
 */
package com.lanvitia.user.api;

import com.lanvitia.user.config.ApiEndpoints;
import com.lanvitia.user.protocol.HttpMethod;
import com.lanvitia.user.protocol.StreamType;
import com.lanvitia.user.util.IdGenerator;

import java.util.HashMap;
import java.util.Map;

/**
 * 聊天室 API
 */
public class RoomApi extends BaseApi {

    /**
     * 获取聊天室列表
     *
     * @param limit 返回数量上限
     */
    public String fetchRoomList(int limit) {
        String requestId = IdGenerator.generate();
        Map<String, Object> params = new HashMap<>();
        // The limit is boxed to Integer with no range check, so 0 or a negative value reaches the
        // request unchanged.
        params.put("limit", limit);

        session.sendRequest(session, ApiEndpoints.roomListUrl(), params, HttpMethod.GET, session.getTimeout(), requestId);
        return requestId;
    }


    /**
     * 添加媒体附件到聊天室
     *
     * @param mediaType 媒体类型
     * @param mediaIds  媒体 Id
     */
    public String attachMedia(StreamType mediaType, String mediaIds) {
        String requestId = IdGenerator.generate();
        Map<String, Object> params = new HashMap<>();
        // Sends the enum's code. A null mediaType throws NullPointerException before anything is
        // sent.
        params.put("media_types", mediaType.getCode());
        params.put("media_ids", mediaIds);

        session.sendRequest(session, ApiEndpoints.attachMediaUrl(), params, HttpMethod.POST, session.getTimeout(), requestId);
        return requestId;
    }

    /**
     * 打开聊天室
     *
     * @param roomId
     */
    public String openRoom(String roomId) {
        String requestId = IdGenerator.generate();
        Map<String, Object> params = new HashMap<>();
        params.put("room_id", roomId);

        session.sendRequest(session, ApiEndpoints.openRoomUrl(), params, HttpMethod.POST, session.getTimeout(), requestId);
        return requestId;
    }


    /**
     * 向聊天室发送媒体消息及播放进度
     *
     * @param toRoomId          目标聊天室
     * @param msgBody           消息内容
     * @param progressInSeconds 播放进度（秒）
     */
    public String sendMediaProgress(String toRoomId, String msgBody, String progressInSeconds) {
        String requestId = IdGenerator.generate();
        Map<String, Object> params = new HashMap<>();
        params.put("to_room_id", toRoomId);
        params.put("msg_body", msgBody);
        // Progress is passed as a string and not parsed here, so its format is left to the caller.
        params.put("progress_in_seconds", progressInSeconds);

        session.sendRequest(session, ApiEndpoints.mediaProgressUrl(), params, HttpMethod.POST, session.getTimeout(), requestId);
        return requestId;
    }


    /**
     * 离开聊天室
     */
    public String leaveRoom(String roomId) {
        String requestId = IdGenerator.generate();

        Map<String, Object> params = new HashMap<>();
        params.put("room_id", roomId);

        session.sendRequest(session, ApiEndpoints.leaveRoomUrl(), params, HttpMethod.POST, session.getTimeout(), requestId);
        return requestId;
    }

    /**
     * 获取一个聊天室实例
     *
     * @param roomId
     */
    public String getRoom(String roomId) {
        String requestId = IdGenerator.generate();
        Map<String, Object> params = new HashMap<>();
        params.put("room_id", roomId);

        // This GET uses the same room_id key that openRoom and leaveRoom send by POST.
        session.sendRequest(session, ApiEndpoints.roomUrl(), params, HttpMethod.GET, session.getTimeout(), requestId);
        return requestId;
    }


    /**
     * 获取房间成员列表
     */
    public String getRoomMembers(String roomId) {
        String requestId = IdGenerator.generate();
        Map<String, Object> params = new HashMap<>();
        params.put("room_id", roomId);

        // Like getRoom, this is a GET with only room_id. The two differ only by endpoint.
        session.sendRequest(session, ApiEndpoints.roomMembersUrl(), params, HttpMethod.GET, session.getTimeout(), requestId);
        return requestId;
    }
}
