/*
 * Android Handler that routes the service's event messages by their what code. A queued
 * TransferRequest starts a transfer. SDP and ICE signaling commands are passed to the peer's
 * session in the service's connection map. A download request starts a transfer with the download
 * flag set and resolved paths, and one further code cancels all client transfers. Each signaling
 * case looks the device up by the command's device id and uses the device alias as the map key;
 * codes with no case are ignored.
 */
package com.solraren.sns.file.service;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import com.solraren.sns.DeviceCommand;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsDevice;
import com.solraren.sns.SnsFileSystem;
import com.lanvitia.user.util.Logger;

/**
 * SNSFileTransService 中用于接收各类事件消息的Handler。
 */
class ServiceMessageHandler extends Handler {
	final SNSFileTransService service;

	ServiceMessageHandler(final SNSFileTransService service) {
		this.service = service;
	}

	/**
	 * 处理接收到的消息。
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			// 文件传输，请求事件。
			case 256: {

				// msg.obj must be a TransferRequest; any other type throws ClassCastException,
				// which this case does not catch.
				TransferRequest request = (TransferRequest)msg.obj;
				service.startTransfer(request.download, request.remotePath, request.peerId, request.localPath, request.sessionId);
				break;
			}

			// 收到设备P2P连接通知信令。（信令：DEVICE_P2P_SDP_MSG）
			case 161153056:{
				Logger.info("--------------> SNS_NOTIFY_DEVICE_P2P_SDP_MSG");

				try{
					DeviceCommand command = (DeviceCommand)msg.obj;
					SnsDevice device = SNSManager.getInstance().getDeviceByName(command.deviceId);
					JSONObject json = new JSONObject(command.params);
					String type = json.getString("type");
					// An offer first calls startTransfer for the device; an answer goes straight
					// to the session lookup below.
					if (type.equals("offer")) {
						// 作为服务端接收offer数据。
						service.startTransfer(false, SNSManager.getInstance().getDeviceName(), device.alias, "", "");
					} else if (type.equals("answer")) {
						// 作为客户端接收answer数据。
					}

					// 接收远程SDP信令。
					PeerSession sessionTem = service.connections.get(device.alias);
					// With no session for that alias, the signal is dropped.
					if (sessionTem != null) {
						sessionTem.handleRemoteSignal(command.params);
					}
				
				}
				catch(Exception e){
					e.printStackTrace();
				}
				
				break;
			}
		
			// 收到设备P2P连接返回ICE信息通知信令。（信令：DEVICE_P2P_ICE_MSG）
			case 161153057:{
				Logger.info("--------------> SNS_NOTIFY_DEVICE_P2P_ICE_MSG");
				try{
					DeviceCommand command = (DeviceCommand)msg.obj;
					SnsDevice device = SNSManager.getInstance().getDeviceByName(command.deviceId);

					// 接收远程ICE信息。
					PeerSession sessionTem = service.connections.get(device.alias);
					if (sessionTem != null) {
						// The raw params string is handed to the session as the remote candidate.
						sessionTem.handleRemoteCandidate(command.params);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
				
				break;
			}

			// 收到设备下载请求通知。（信令：DEVICE_DOWN_FILE_MSG）
			case 161153058:{
				Logger.info("--------------> SNS_NOTIFY_DEVICE_DOWN_FILE_MSG");
				try{
					DeviceCommand command = (DeviceCommand)msg.obj;
					SnsDevice device = SNSManager.getInstance().getDeviceByName(command.deviceId);					
					JSONObject json = new JSONObject(command.params);
					// The incoming remotePath is resolved through SnsFileSystem before use;
					// localPath is used as sent.
					String remotePath = SnsFileSystem.getInstance().resolvePath(json.getString("remotePath"));
				    String localPath = json.getString("localPath");
				    
				
				    Logger.info("localPath:" + remotePath + ",remotePath:" + localPath);
					// 开始文件传输。
					service.startTransfer(true, SNSManager.getInstance().getDeviceName(), device.alias, remotePath, localPath);	
				}catch(Exception e){
					e.printStackTrace();
				}
				
				break;
			}
			
			case -1718616000: {
				// 取消所有传输。
				try {
					// Failures while cancelling are swallowed, so the handler keeps processing
					// later messages.
					SnsFileTransClient.getInstance().cancelAll();
				} catch (Exception e) {
					// 忽略异常。
				}
				break;
			}
		}
	}
}
