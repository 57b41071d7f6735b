/*
 * Room member data for join and quit events; account holds the nickname and extra the device id.
 */
package com.solraren.sns;

import com.lanvitia.user.protocol.DeviceType2;

public class MucRoomMemberInfo
{
  public int userId;
  public String account;
  public String roomId;
  public DeviceType2 device;
  public String extra;
}
