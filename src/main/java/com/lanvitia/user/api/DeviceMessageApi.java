/*
 * Builds device-message requests and sends them through the session inherited from BaseApi. Each
 * method fills a parameter map, tags the call with a freshly generated request id, sends it, and
 * returns that id. The id is the caller's only handle on the request.
 */
package com.lanvitia.user.api;

import com.lanvitia.user.config.ApiEndpoints;
import com.lanvitia.user.protocol.HttpMethod;
import com.lanvitia.user.util.IdGenerator;

import java.util.HashMap;
import java.util.Map;

public class DeviceMessageApi extends BaseApi {

    /**
     * 获取设备消息
     */
    public String fetchMessages() {
        Map<String, Object> params = new HashMap<>();
        String requestId = IdGenerator.generate();

        // The map is sent empty. The timeout is read from the session at call time, so a change
        // made after login applies to the next call.
        session.sendRequest(session, ApiEndpoints.deviceMessageListUrl(), params, HttpMethod.GET, session.getTimeout(), requestId);
        return requestId;
    }

    /**
     * 发送设备消息
     *
     * @param toDeviceType 目标设备类型
     * @param toDeviceId   目标设备
     * @param msgBody      消息内容
     */
    public String sendDeviceMessage(int toDeviceType, String toDeviceId, String msgBody) {

        Map<String, Object> params = new HashMap<>();
        String requestId = IdGenerator.generate();
        // Keys are the wire parameter names. Values go in as given, and HashMap accepts a null
        // toDeviceId or msgBody without complaint.
        params.put("to_device_type", toDeviceType);
        params.put("to_device_id", toDeviceId);
        params.put("msg_body", msgBody);

        session.sendRequest(session, ApiEndpoints.sendDeviceMessageUrl(), params, HttpMethod.POST, session.getTimeout(), requestId);
        return requestId;
    }
}
