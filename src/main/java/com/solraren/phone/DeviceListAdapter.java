/*
 * Draws fragment.devices as the device list, one row per entry, and reuses row views through
 * DeviceViewHolder. Each ContactEntry may carry a contact, a fileInfo, both or neither. Which
 * parts are present picks the icon, the bracketed flags and where the name, status text and device
 * id come from. A row whose id equals SNSManager's own device name shows the sns_device_myself
 * string instead of its name.
 */
package com.solraren.phone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraren.sns.SNSManager;

class DeviceListAdapter extends BaseAdapter { 
    final MainMenuChatFragment fragment;
    LayoutInflater       layoutInflater = null;

    DeviceListAdapter( MainMenuChatFragment fragment, LayoutInflater layoutInflater) {
        this.fragment = fragment;
        this.layoutInflater = layoutInflater;
    }

    @Override
    public int getCount() {
        return fragment.devices.size();
    }

    @Override
    public Object getItem( int position ) {
        // Row data is read from fragment.devices by position rather than through getItem.
        return null;
    }

    @Override
    public long getItemId( int position ) {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {
        DeviceViewHolder holder;
        // A new row is inflated and its three views are cached in a DeviceViewHolder stored as the
        // tag. A recycled row reuses that holder, so every view below must be set again for each
        // position.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.main_menu_chat_device_list_item, null);
            holder = new DeviceViewHolder(this);
            holder.iconView = (ImageView)convertView.findViewById(R.id.deviceIcon);
            holder.nameView = (TextView)convertView.findViewById(R.id.deviceName);
            holder.statView = (TextView)convertView.findViewById(R.id.deviceStat);
            convertView.setTag(holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag();
        }               
        
        ContactEntry item = fragment.devices.get(position);
        
        // platform starts at 1 and stays 1 for any entry with fileInfo. Only a contact-only entry
        // takes its owner's code: 6 picks the windows icon, 7 the apple icon, and any code other
        // than 1, 6 or 7 the phone icon.
        short platform = 1;
        if( item.fileInfo != null ) {
            platform = 1;
        }else if( item.contact != null ) {
            platform = item.contact.owner.getCode().shortValue();
        }
        
        if ( platform == 1 ) {
            holder.iconView.setImageResource(R.drawable.main_menu_chat_icon_device_tv);
        }else if( platform == 6 ){
            holder.iconView.setImageResource(R.drawable.main_menu_chat_icon_device_windows);
        }else if( platform == 7 ){
            holder.iconView.setImageResource(R.drawable.main_menu_chat_icon_device_apple);
        }else{
            holder.iconView.setImageResource(R.drawable.main_menu_chat_icon_device_phone);
        }        
        
        String name = null;
        String flag = "";
        String description = null;
        String deviceID = "";
        
        // For an entry with both parts and platform 1, flag becomes "[我的][私有云][在附近]", and the
        // contact's platform serves as both name and device id.
        if( item.contact != null && item.fileInfo != null ){
            
            name = item.contact.platform;
            StringBuilder sbFlag = new StringBuilder();
            sbFlag.append("[我的]");
            sbFlag.append(  (platform == 1 ) ? "[私有云]" : "");
            sbFlag.append("[在附近]");
            flag = sbFlag.toString();
            
            description = item.contact.address;
            deviceID = name;
            
        }else if( item.contact != null ){
            
            name = item.contact.platform;
            StringBuilder sbFlag = new StringBuilder();
            sbFlag.append("[我的]");
            sbFlag.append(  (platform == 1 ) ? "[私有云]" : "");
            flag = sbFlag.toString();
            description = item.contact.address;
            deviceID = name;
            
        }else if( item.fileInfo != null ){
            deviceID = item.fileInfo.serviceName;
            name = item.fileInfo.displayName;
            description = item.fileInfo.tag;
            flag = "[在附近]";
            
        }else{
            // With neither part, deviceID stays "" and flag stays "", so the status line is a
            // single space.
            name = "";
        }
               
        if( deviceID.equals( SNSManager.getInstance().getDeviceName() ) ){
            holder.nameView.setText( R.string.sns_device_myself );
        }else{
            holder.nameView.setText(name);
        }
        // Status text is flag, one space, then description, or nothing when description is null.
        // For example, a fileInfo-only entry tagged "x" shows "[在附近] x".
        StringBuilder sbStat = new StringBuilder();
        sbStat.append(flag);
        sbStat.append(" ");
        sbStat.append(description==null? "" : description);
        holder.statView.setText(sbStat.toString());
        
        return convertView;
    }
}
