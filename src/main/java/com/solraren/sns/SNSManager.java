/*
 * Keeps the signed-in session's device list, friend list and channel list, and routes packets and
 * actions between screens, the user library's API objects and SnsUserManager. Incoming JSON
 * reaches dispatchDeviceMessage or handleSystemMessage, which either hands it to SnsFileSystem or
 * turns it into a numeric event that dispatchEvent sends to every registered SnsCallback. Outgoing
 * notices go the other way: broadcastNotify builds a small JSON object and sends it through
 * sendCommandToDevice to each listed device except this one. getInstance creates the single shared
 * instance, and lookups such as getDeviceByName or getUserById return null until loadDevices or
 * loadUsers has filled the lists.
 */
package com.solraren.sns;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.solraren.common.NetworkMonitor;
import com.solraren.media.HistoryEntry;
import com.solraren.media.MediaInfo;
import com.solraren.sns.file.service.SnsFileTransClient;
import com.solraren.sns.user.SnsUserManager;
import com.lanvitia.user.config.AppConfig;
import com.lanvitia.user.api.DeviceMessageApi;
import com.lanvitia.user.api.FriendApi;
import com.lanvitia.user.api.LoginManager;
import com.lanvitia.user.api.P2pApi;
import com.lanvitia.user.api.RoomApi;
import com.lanvitia.user.dispatch.EventDispatcher;
import com.lanvitia.user.protocol.ChatType;
import com.lanvitia.user.protocol.DeviceType;
import com.lanvitia.user.protocol.StreamType;
import com.lanvitia.user.vo.ChannelRecord;
import com.lanvitia.user.vo.UserVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

// sns管理组件，负责维护基础的sns联系人信息，包括上线、下线、
// 管理通道列表、联系人等
public class SNSManager
{
	/**
	 * Created by the first getInstance call, whose constructor also registers the event listener
	 * and starts the SnsUserManager connection.
	 */
	private static SNSManager instance = null;

	private final String tag = "SNSManager";
	public boolean ready = false; // 组件状态
	
	/**
	 * login stores the trimmed value here; setPassword overwrites it without trimming.
	 */
	private String account = "";
	private String password = "";
	
	/**
	 * Package-private so other classes in the package can set it; this class only reads it, as the
	 * fallback for getNickname and getAccountName and as the only source for getUserId.
	 */
	UserVO currentUser = null;
	
	/**
	 * Set from elsewhere in the package; while true, login refuses a second sign-in, and while
	 * false, broadcastNotify sends nothing.
	 */
	boolean online = false;
	/**
	 * Compared with each device's platform in broadcastNotify, so this machine's own channel
	 * record is skipped.
	 */
	private String deviceName = null;
	private String deviceId = null;
	
	/**
	 * A plain ArrayList, so every access goes through a synchronized block on the list itself.
	 */
	private List<SnsCallback> listeners = null; // 通用监听器列表
	
	List<SnsDevice> devices = null; // 通道列表
	List<Friend> users = null; // 联系人列表
	List<FriendEntry> channels = null; // 频道列表

	/**
	 * Keyed by the task id string that FriendApi returns. Values are a FriendEntry (from
	 * addChannel and updateChannel) or a Friend (from setUserName), so a reader must check the
	 * type. A plain HashMap, written only from synchronized methods.
	 */
	Map<String, Object> pendingRequests = null;

	private Context context = null;

	private SNSManager()
	{
		// Every collection is built before the listener is registered and connect() is called, so
		// events delivered from then on never meet a null list.
		listeners = new ArrayList<SnsCallback>();
		// The lists are rebuilt on the library's threads while screens read them.
		devices = new CopyOnWriteArrayList<SnsDevice>();
		users = new CopyOnWriteArrayList<Friend>();
		channels = new CopyOnWriteArrayList<FriendEntry>();
		
		pendingRequests = new HashMap<String, Object>();
		
		// 设置sns用户接口信息，此处使用android通道
		LoginManager.getInstance().setDeviceType(DeviceType.ANDROID_DEVICE);
		// Setting sns.device.mac names this device where two app instances share one machine's MAC.
		this.deviceId = System.getProperty("sns.device.mac", NetworkMonitor.getMacAddress());
		// For a device id X, the platform name is "Android手机@X", the value later matched against
		// device records.
		this.deviceName = "Android手机@" + this.deviceId;
		LoginManager.getInstance().setPlatform(deviceName);
		
		// Registered before connect() so events raised while connecting already reach this
		// instance.
		EventDispatcher.getInstance().addListener(new SnsUserListener(this));
		SnsUserManager.getInstance().connect();
	}
	
	public static SNSManager getInstance()
	{
		if(instance == null)
		{
			instance = new SNSManager();
		}
		
		return instance;
	}
	
	// 处理来自请求代理传来的sns数据
	// deviceId表明数据来源，dataPacket表明数据包内容
	final boolean dispatchDeviceMessage(String deviceId, String dataPacket)
	{
		// Returns true when the packet is a "device" packet, even if its device is unknown or its
		// action matches nothing. Returns false when the text is not JSON, lacks "t" or "act", has
		// another type, or any lookup throws.
		try
		{
			JSONObject obj = new JSONObject(dataPacket);

			// 判断是否是通道数据
			if (obj.has("t") && obj.has("act"))
			{
				String type = obj.getString("t");
				String action = obj.getString("act");
				// Shadows the logging field; it holds the optional "tg" value, which only the req
				// and res branches need.
				String tag = null;
				
				if (obj.has("tg"))
				{
					tag = obj.getString("tg");
				}

				if ("device".equals(type))
				{
					// 通道信息处理 ，根据deviceId获取相应的通道
					SnsDevice device = getDeviceByName(deviceId);
					if (device == null)
					{
						Log.e("test", "can't find device : " + deviceId);
						// An unknown source still counts as handled, so the caller does not try
						// other handlers.
						return true;
					}

					// A device packet without "dt" throws here, so the method returns false after
					// all.
					JSONObject payload = obj.getJSONObject("dt");
					// A req or res without "tg" fails both tests and also fails the notify test,
					// so it is dropped, yet the method still returns true.
					if (tag != null && "req".equals(action))
					{
						// 处理请求命令
						SnsFileSystem.getInstance().handleCommand(device, tag, payload);
					}
					else if (tag != null && "res".equals(action))
					{
						// 处理远程响应
						SnsFileSystem.getInstance().handleResponse(device, tag, payload);
					}
					else if ("notify".equals(action))
					{
						if (payload.has("cmd"))
						{
							String name = payload.getString("cmd");
							DeviceCommand cmd = new DeviceCommand();
							cmd.deviceId = deviceId;
							// Only the id travels to listeners; they must look the device up
							// themselves if they need it.
							cmd.device = null;
							// A notify without "prm" throws and makes the method return false; an
							// unknown cmd name is ignored.
							cmd.params = payload.getString("prm");

							if ("sdp".equals(name))
							{
								// Each of the three command names maps to its own fixed event
								// code, passed unchanged to every listener.
								SNSManager.getInstance().dispatchEvent(161153056, 0, 0, cmd);
							}
							else if ("ice".equals(name))
							{
								SNSManager.getInstance().dispatchEvent(161153057, 0, 0, cmd);
							}
							else if ("dowFileCommand".equals(name))
							{
								SNSManager.getInstance().dispatchEvent(161153058, 0, 0, cmd);
							}
						}
					}
					
					return true;
				}
			}
		}
		catch (Exception exception)
		{
		}
		
		return false;
	}

	/**
	 * Builds {"from":"device","action":"notify","msg":N}, the same shape that handleSystemMessage
	 * accepts. For msg 7, "msg" holds the number 7. Returns null if building fails, which
	 * broadcastNotify checks.
	 */
	private String buildNotifyJson(int msg)
	{
		String result = null;
		
		try
		{
			JSONObject obj = new JSONObject();
			obj.put("from", "device");
			obj.put("action", "notify");
			obj.put("msg", msg);
			result = obj.toString();
		}
		catch (Exception ex)
		{
			
		}
		
		return result;
	}
	
	// 根据userId查找相应的频道
	private FriendEntry findChannelById(int userId)
	{
		// Linear scan that returns the first entry with the id, or null; used by addChannel and
		// updateChannel.
		for (int i = 0; i < channels.size(); i++)
		{
			if (channels.get(i).userId == userId)
			{
				return channels.get(i);
			}
		}
		
		return null;
	}

	void removeChannel(int userId)
	{
		for (int i = 0; i < channels.size(); i++)
		{
			if (channels.get(i).userId == userId)
			{
				channels.remove(i);
				// Only the first match is removed; stopping here also avoids continuing with
				// indices that shifted after the removal.
				break;
			}
		}
	}
	
	/**
	 * Returns true for any JSON object with "from", "action" and "msg", even when it is not a
	 * device notify. Returns false if "msg" is not an integer or the text is not JSON.
	 */
	final boolean handleSystemMessage(String msg)
	{
		try
		{
			JSONObject obj = new JSONObject(msg);
			
			if (obj.has("from") && obj.has("action") && obj.has("msg"))
			{
				String from = obj.getString("from");
				String action = obj.getString("action");
				int event = obj.getInt("msg");

				if ("device".equals(from) && "notify".equals(action))
				{
					// Two codes go straight to SnsUserManager; every other code goes to the
					// listeners through notifyEvent.
					if (event == 168427521)
					{
						// 设备上线
						SnsUserManager.getInstance().handleDeviceOnline();
					}
					else if (event == 168427522)
					{
						// 设备下线
						SnsUserManager.getInstance().handleDeviceOffline();
					}
					else
					{
						notifyEvent(event);
					}					
				}
				
				return true;
			}
		}
		catch (Exception exception)
		{
		}
		
		return false;
	}
	
	final void loadDevices()
	{
		// Readers on other threads may see an empty or partial list between this clear and the
		// last add.
		devices.clear();
		
		// 加载可使用的设备列表, 即通道列表
		List<ChannelRecord> list = AppConfig.getChannelRecords(); 
		for (ChannelRecord record : list)
		{
			SnsDevice item = new SnsDevice();			
			item.owner = record.getDeviceType();
			
			// Records without a device type are dropped, because sendCommandToDevice dereferences
			// owner and every listed device must have one.
			if (item.owner != null)
			{
				// alias takes the record's device id and is what getDeviceByName matches; platform
				// and address both take the device name, which getDeviceBySerial and
				// broadcastNotify match.
				item.alias = record.getDeviceId();
				item.platform = record.getDeviceName();
				item.address = record.getDeviceName();
				item.record = record;
				devices.add(item);
			}
		}
	}
	
	final void loadUsers()
	{
		int topIndex = 0;
		// Cleared before reloading, so a friend removed from the config disappears from the list.
		users.clear();			
		
		// 加载联系人列表即Friend列表
		List<UserVO> list = AppConfig.getUsers();
		for (UserVO user : list)
		{
			Friend friend = new Friend();
			friend.userId = user.getUserId();
			friend.nickname = user.getNickname();
			friend.userName = user.getMarkname();
			friend.online = user.isOnline();
			friend.headUrl = user.getAvatarUrl();
			friend.userVo = user;
			
			// 将在线的联系人添加至列表顶部显示
			if (user.isOnline())
			{
				// topIndex is the slot after the last online friend, so online friends keep their
				// stored order at the top and the rest follow. For input A, B (online), C
				// (online), the list becomes B, C, A.
				users.add(topIndex++, friend);
			}
			else
			{
				users.add(friend);
			}
			
			// 根据头像url,向AvatarCacheThread对象发送读取头像请求
			AvatarCacheThread.getInstance().requestAvatar(
					Integer.valueOf(friend.userId), friend.headUrl);
		}
	}

	public int getUnreadCount(Integer userId)
	{
		return MessageCache.getInstance().getUnreadCount(userId);
	}
	
	public Bitmap getUserAvatar(Friend friend)
	{
		// A null friend yields null rather than a lookup.
		if (friend == null)
			return null;
		
		return AvatarCacheThread.getInstance().getBitmap(
				Integer.valueOf(friend.userId));
	}
	
	public Bitmap getUserAvatar(Friend friend, boolean echo)
	{
		if (friend == null)
			return null;
		
		// The boolean is forwarded unchanged to getBitmapOfKind.
		return AvatarCacheThread.getInstance().getBitmapOfKind(
				Integer.valueOf(friend.userId), echo);
	}
	
	// 根据userId,查找相应的频道
	public FriendEntry getChannel(int userId)
	{
		// Same scan as findChannelById, exposed publicly; returns the first match or null.
		for (int i = 0; i < channels.size(); i++)
		{
			if (channels.get(i).userId == userId)
			{
				return channels.get(i);
			}
		}
		
		return null;
	}
	
	public void dispatchEvent(int event, int arg1, int arg2)
	{
		dispatchEvent(event, arg1, arg2, null);
	}

	// 将事件分发给listeners列表中各监听器
	public void dispatchEvent(int event, int arg1, int arg2, Object obj)
	{
		// Listeners run while the lock is held, so add or remove calls from other threads wait
		// until dispatch ends. A listener that adds or removes one from inside dispatch changes
		// the ArrayList under its iterator, which throws ConcurrentModificationException.
		synchronized (listeners)
		{
			Iterator<SnsCallback> itr = listeners.iterator();
			
			while (itr.hasNext())
			{
				SnsCallback listener = itr.next();
				listener.dispatch(event, arg1, arg2, obj);
			}
		}
	}
	
	public void sendToDevice(int seq, String text)
	{
		try
		{
			// A new API object is made for each call, and any failure is dropped, so the caller
			// gets no signal. The same pattern holds for the other one-line wrappers below.
			new P2pApi().createP2p(seq, text);
		}
		catch (Exception exception)
		{
			
		}
	}
	
	public synchronized void addChannel(int userId, String nickname, String message)
	{
		// An entry not yet in channels is created but only stored in pendingRequests, not added to
		// channels. If the remote call throws, nothing is recorded.
		try
		{
			// 添加频道用户
			String taskId = new FriendApi().updateFriendMarkname(userId, nickname, message);
			
			FriendEntry entry = findChannelById(userId);
			if (entry == null)
			{
				entry = new FriendEntry();
				entry.userId = userId;
				entry.nickname = nickname;
				entry.message = message;
				entry.pending = false;
				entry.accepted = false;
			}
			
			pendingRequests.put(taskId, entry);
		}
		catch (Exception ex)
		{
			
		}
	}
	
	public void setContext(Context ctx)
	{
		this.context = ctx;
	}
	
	public void addEntry(HistoryEntry record)
	{
		// Ignored while SnsUserManager is not logged in; addFile and removeFile follow the same
		// rule.
		if (SnsUserManager.getInstance().isLoggedIn())
		{
			SnsUserManager.getInstance().addEntry(record);
		}
	}
	
	public void addFile(MediaInfo file)
	{
		if (SnsUserManager.getInstance().isLoggedIn())
		{
			SnsUserManager.getInstance().addFile(file);
		}	
	}
	
	public void sendCommandToDevice(SnsDevice device, String commandMsg)
	{
		if (device != null)
		{
			try
			{
				// owner is never null for devices that came from loadDevices. Its code is narrowed
				// to a short, so a value outside the short range wraps.
				new DeviceMessageApi().sendDeviceMessage(device.owner.getCode()
						.shortValue(), device.alias, commandMsg);
			}
			catch (Exception exception)
			{
				
			}
		}
	}
	
	public synchronized void setUserName(Friend friend, String userName)
	{
		try
		{			
			// The local name changes before the remote call, so it stays changed even if the
			// request fails.
			friend.userName = userName;
			
			String taskId = new FriendApi()
					.updateMarkname(friend.userId, userName);
			pendingRequests.put(taskId, friend);
		}
		catch (Exception exception)
		{
			
		}	
	}
	
	public void addListener(SnsCallback listener)
	{
		synchronized (listeners)
		{
			// No duplicate check: a listener added twice is called twice per event, and
			// removeListener takes out one copy at a time.
			listeners.add(listener);
		}
	}
	
	public void sendRequest(ChatType chatType, int seq)
	{
		try
		{
			new P2pApi().inviteP2p(chatType, seq);
		}
		catch (Exception exception)
		{
		}
	}
	
	public void sendConfig(StreamType streamType, int seq)
	{
		try
		{
			new RoomApi().attachMedia(streamType, String.valueOf(seq));
		}
		catch (Exception exception)
		{
		}
	}
	
	public void sendMessage(String fromDevice, String toDevice, String message)
	{
		try
		{
			new RoomApi().sendMediaProgress(fromDevice, toDevice, message);
		}
		catch (Exception exception)
		{
			// Unlike most wrappers here, a failure is printed rather than dropped.
			exception.printStackTrace();
		}		
	}
	
	public void copyChannels(List<FriendEntry> list)
	{
		if (list != null)
		{
			// The caller's list receives a snapshot of the entries; later changes to channels do
			// not appear in it. A null list is ignored.
			list.clear();
			list.addAll(channels);
		}
	}
	
	public boolean startTask(UserInfo id)
	{
		if (SnsUserManager.getInstance().isLoggedIn())
		{
			// false means either not logged in or SnsUserManager refused the task.
			return SnsUserManager.getInstance().startTask(id);
		}
		
		return false;
	}
	
	// 订阅remoteId
	public boolean subscribe(String remoteId)
	{
		if (remoteId == null)
		{
			Log.e(tag, "check error param");
			return false;
		}
		
		// true only means the request was passed on, not that the subscription succeeded.
		SnsUserManager.getInstance().subscribe(remoteId);
		
		return true;
	}
	
	public boolean login(String account, String password)
	{
		if ((account != null) && (password != null))
		{
			// Rejected while already online; both managers receive the same trimmed credentials,
			// so "  user1 " is sent as "user1". true means the login was started, not that it
			// succeeded.
			if (isOnline())
			{
				Log.e(tag, "login error, has online");
			}
			else
			{
				this.account = account.trim();
				this.password = password.trim();
				
				LoginManager.getInstance().login(this.account, this.password);
				SnsUserManager.getInstance().login(this.account, this.password);
				
				return true;
			}
		}
		else
		{
			Log.e(tag, "login error param");
		}
		
		return false;
	}
	
	public boolean register(String user, String pass, String mail, String verifyCode)
	{
		// verifyCode is not checked and may be null.
		if (user == null || pass == null || mail == null)
		{
			Log.e(tag, "register error param");
			return false;
		}
		
		SnsUserManager.getInstance().register(user, pass, mail, verifyCode);
		return true;
	}
	
	public Context getContext()
	{
		return this.context;
	}
	
	// 根据userId缓存中查找相应的Friend
	public Friend getUserById(int userId)
	{
		// Returns the first friend with the id, or null.
		Iterator<Friend> itr = users.iterator();
		
		while (itr.hasNext())
		{
			Friend user = itr.next();
			
			if (user.userId == userId)
			{
				return user;
			}
		}
		
		return null;
	}
	
	// 给Friend发送消息
	public String createRequest(Friend friend, String content)
	{
		// Returns null when the send fails, including for a null friend. The local copy, with id
		// -1 and a millisecond timestamp, is cached only after sendUserMsg returns normally.
		String taskId = null;
		
		try
		{
			// 发送内容给Friend，并返回taskId
			taskId = new FriendApi().sendUserMsg(friend.userId, content);
			
			ChatMessage2 message = new ChatMessage2();
			message.id = -1;
			message.userId = friend.userId;				
			message.content = content;
			message.timestamp = Long.toString(new Date().getTime());		
			message.sent = true;
			message.read = false;
			
			MessageCache.getInstance().addMessage(friend.userId, message);
		}
		catch (Exception exception)
		{
		}
		
		return taskId;
	}
	
	public synchronized void updateChannel(int userId, String nickname, String message)
	{
		try
		{
			// Same flow as addChannel but with updateNickname; message is used only when a new
			// entry is created.
			String taskId = new FriendApi().updateNickname(userId, nickname);			
			FriendEntry entry = findChannelById(userId);
			
			if (entry == null)
			{
				entry = new FriendEntry();
				entry.userId = userId;
				entry.nickname = nickname;
				entry.message = message;
				entry.pending = false;
				entry.accepted = false;
			}
			
			pendingRequests.put(taskId, entry);
		}
		catch (Exception exception)
		{
		}		
	}
	
	// 初始化文件服务
	public void initialize(Context context)
	{
		// The context is passed to the file services but not stored; getContext returns only what
		// setContext set.
		SnsFileSystem.getInstance().init(context);
		SnsFileTransClient.getOrCreate(context).bindRemoteService();
	}
	
	public void removeListener(SnsCallback listener)
	{
		synchronized (listeners)
		{
			listeners.remove(listener);
		}
	}
	
	// 获取设备集合
	public void copyDevices(List<SnsDevice> list)
	{
		// Same snapshot copy as copyChannels, for the device list.
		if (list != null)
		{
			list.clear();
			list.addAll(devices);
		}
	}
	
	public boolean setPassword(String password)
	{
		// Always returns true and is not trimmed, unlike the value login stores.
		this.password = password;
		SnsUserManager.getInstance().setPassword(password);
		return true;
	}
	
	public boolean updateSetting(String name, String value)
	{
		if (name != null && value != null)
		{
			SnsUserManager.getInstance().updateSetting(name, value);
			return true;
		}
		
		return false;
	}
	
	// 删除File
	public void removeFile(MediaInfo file)
	{
		if (SnsUserManager.getInstance().isLoggedIn())
		{
			// Ignored while not logged in.
			SnsUserManager.getInstance().removeFile(file);
		}		
	}
	
	public void removeUser(Friend friend)
	{
		try
		{
			// 删除远程服务用户列表中的Friend
			new FriendApi().deleteFriend(friend.userId);
			
			// 删除本地频道列表中的记录
			removeChannel(friend.userId);
		}
		catch (Exception exception)
		{			
		}
	}
	
	public String getDeviceName()
	{
		return deviceName;
	}
	
	public void copyUsers(List<Friend> list)
	{
		// The list must not be null; unlike copyChannels and copyDevices, there is no check.
		list.clear();
		list.addAll(users);
	}
	
	public boolean clearNotification(String name)
	{
		return SnsUserManager.getInstance().clearNotification(name);
	}
	
	// 获取联系人消息
	public List<ChatMessage2> getUserMessages(Friend friend)
	{
		// A null friend yields null, not an empty list.
		if (friend == null)
		{
			return null;
		}
		
		return MessageCache.getInstance().getMessages(friend.userId);
	}
	
	// 是否存在userId
	public boolean hasUser(int userId)
	{
		// Same scan as getUserById, reporting only whether a match exists.
		Iterator<Friend> itr = users.iterator();
		
		while (itr.hasNext())
		{
			Friend user = itr.next();
			
			if (user.userId == userId)
			{
				return true;
			}
		}
		
		return false;
	}
	
	public void sendPacket(String sessionId, String remoteId)
	{
		try
		{
			new P2pApi().cancelP2p(sessionId, remoteId);
		}
		catch (Exception exception)
		{
		}
	}
	
	// 切断用户服务
	public void disconnect()
	{
		// Only logs out through LoginManager; the online flag and the cached lists are left as
		// they are.
		try
		{
			LoginManager.getInstance().logout();	
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}	
	
	public HistoryEntry getRecord(String id)
	{
		if (SnsUserManager.getInstance().isLoggedIn())
		{
			// Returns null while not logged in; getFile, getFiles and getRecords follow the same
			// rule.
			return SnsUserManager.getInstance().getRecord(id);
		}
		
		return null;
	}
	
	public void sendAuth(String remoteId, String text)
	{
		try
		{
			new P2pApi().sendP2pMessage(remoteId, text);
		}
		catch (Exception exception)
		{
			
		}
	}
	
	public int getUserUnreadCount(Friend friend)
	{
		// A null friend counts as zero unread.
		if (friend == null)
			return 0;
		
		return MessageCache.getInstance().getUnreadCount(Integer.valueOf(friend.userId));
	}
	
	public void sendStatus(int status)
	{
		// status travels as arg1 under a fixed event code; arg2 is always 0.
		dispatchEvent(161022225, status, 0);
	}
	
	public boolean isOnline()
	{
		return online;
	}
	
	public boolean hasRecord(String id)
	{
		if (SnsUserManager.getInstance().isLoggedIn())
		{
			return SnsUserManager.getInstance().hasRecord(id);
		}
		
		return false;
	}

	// 将消息构造成JSON格式，并发送至通道
	public void broadcastNotify(int event)
	{
		// Nothing is sent while offline or before any device is loaded.
		if (!isOnline() || (devices.size() == 0))
		{
			return;
		}
		
		try
		{
			String notifyJson = buildNotifyJson(event);

			if (notifyJson != null && notifyJson.length() > 0)
			{
				Iterator<SnsDevice> itr = devices.iterator();
				
				while (itr.hasNext())
				{
					SnsDevice device = itr.next();
					
					// 不向本机发送
					if (!device.platform.equals(getInstance().getDeviceName()))
					{
						sendCommandToDevice(device, notifyJson);
					}
				}
			}
		}
		catch (Exception exception)
		{
		}
	}
	
	public String getNickname()
	{
		String name = "";
		
		// The logged-in user takes precedence; otherwise currentUser is used; with neither, the
		// result is "". getAccountName works the same way with the user name.
		if (SnsUserManager.getInstance().isLoggedIn())
		{
			name = SnsUserManager.getInstance().getCurrentUser().nickName;
		}
		else if (currentUser != null)
		{
			try
			{
				name = currentUser.getNickname();
			}
			catch (Exception exception)
			{
			}
		}
		
		return name;
	}
	
	public void notifyEvent(int event)
	{
		dispatchEvent(event, 0, 0, null);
	}
	
	public MediaInfo getFile(String code)
	{
		if (SnsUserManager.getInstance().isLoggedIn())
		{
			return SnsUserManager.getInstance().getFile(code);
		}
		
		return null;
	}
	
	public SnsDevice getDeviceBySerial(String ident)
	{
		Iterator<SnsDevice> itr = devices.iterator();
		while (itr.hasNext())
		{
			SnsDevice device = itr.next();
			// Matches on platform, the record's device name, while getDeviceByName matches on
			// alias.
			if (device.platform.equals(ident))
			{
				return device;
			}
		}
		
		return null;
	}
	
	public String getAccountName()
	{
		String name = "";
		
		if (SnsUserManager.getInstance().isLoggedIn())
		{
			name = SnsUserManager.getInstance().getCurrentUser().userName;
		}
		else if (currentUser != null)
		{
			try
			{
				name = currentUser.getUserName();
			}
			catch (Exception exception)
			{
			}
		}
		
		return name;
	}
		
	public int getUserId()
	{
		// Returns -1 when currentUser is unset; unlike getNickname, this method never consults
		// SnsUserManager.
		return (currentUser != null) ? currentUser.getUserId() : -1;
	}
	
	// 根据deviceName查找相应的通道
	public SnsDevice getDeviceByName(String deviceName)
	{
		// Compares against alias, which loadDevices fills with the record's device id;
		// dispatchDeviceMessage passes a packet's source id here.
		Iterator<SnsDevice> itr = devices.iterator();
		while (itr.hasNext())
		{
			SnsDevice device = itr.next();
			if (device.alias.equals(deviceName))
			{
				return device;
			}
		}
		
		return null;
	}
	
	public String getSessionId()
	{
		// Returns the logged-in user's email, or "" when not logged in.
		return (SnsUserManager.getInstance().isLoggedIn()) 
				? SnsUserManager.getInstance().getCurrentUser().email : "";
	}

	public void sendHeartbeat(String sourceId)
	{
		try
		{
			new RoomApi().openRoom(sourceId);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}		
	}
	
	public UserInfo getCurrentSession()
	{
		return (SnsUserManager.getInstance().isLoggedIn()) 
				? SnsUserManager.getInstance().getCurrentUser() : null;
	}

	public void sendReport(String remoteId)
	{
		try
		{
			new RoomApi().leaveRoom(remoteId);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}	
	}	
	
	public Bitmap getThumbnail()
	{
		return (SnsUserManager.getInstance().isLoggedIn()) ?
				SnsUserManager.getInstance().getThumbnail() : null;
	}

	public void submitFeedback(String targetId)
	{
		try
		{
			new RoomApi().getRoom(targetId);
		}
		catch (Exception exception)
		{
			
		}	
	}
	
	public Bitmap getPreview()
	{
		return (SnsUserManager.getInstance().isLoggedIn()) ?
				SnsUserManager.getInstance().getPreview() : null;
	}
	
	public void deleteRecord(String sourceId)
	{
		try
		{
			new RoomApi().getRoomMembers(sourceId);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}		
	}
	
	public List<MediaInfo> getFiles()
	{
		return (SnsUserManager.getInstance().isLoggedIn()) ?
				SnsUserManager.getInstance().getFiles() : null;
	}

	public void clearCache(String sessionId)
	{
		try
		{
			new FriendApi().searchFriendByKeyword(sessionId);
		}
		catch (Exception exception)
		{
			
		}	
	}
	
	public List<HistoryEntry> getRecords()
	{
		return (SnsUserManager.getInstance().isLoggedIn()) ?
				SnsUserManager.getInstance().getRecords() : null;
	}
	
	public void sendEvent(String remoteId)
	{
		try
		{
			new P2pApi().acceptP2p(remoteId);
		}
		catch (Exception exception)
		{
			
		}
	}
	
	public void resetDevices()
	{
		try
		{
			new FriendApi().queryFriendList();
		}
		catch (Exception exception)
		{
		}	
	}
	
	// 是否存在未接受的频道
	public boolean hasOfflineChannel()
	{
		// True as soon as any entry has accepted false; an empty channel list gives false.
		boolean found = false;
		
		for (int i = 0; i < channels.size(); i++)
		{
			if (!channels.get(i).accepted)
			{
				found = true;
				break;
			}
		}
		
		return found;
	}

	public void stopStream()
	{
		try
		{
			new DeviceMessageApi().fetchMessages();
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}	
	}
	
	public void startSearch()
	{
		try
		{
			// The fixed argument 10 is passed to fetchRoomList as given.
			new RoomApi().fetchRoomList(10);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}
	
	public boolean hasDeviceAlert()
	{
		synchronized (users)
		{
			// Returns true at the first friend with unread messages in MessageCache; an empty
			// friend list gives false.
			Iterator<Friend> itr = users.iterator();
			
			while (itr.hasNext())
			{
				Friend item = itr.next();
				
				if (MessageCache.getInstance().hasUnread(
						Integer.valueOf(item.userId)))
				{
					return true;
				}
			}
		}
		
		return false;
	}

}
