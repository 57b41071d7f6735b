/*
 * Caches a device row's icon, name and status views, so DeviceListAdapter.getView can refill a
 * recycled row without looking them up again.
 */
package com.solraren.phone;

import android.widget.ImageView;
import android.widget.TextView;

class DeviceViewHolder {
    final DeviceListAdapter adapter;
    DeviceViewHolder( DeviceListAdapter adapter ){
        this.adapter = adapter;
    }
    ImageView iconView = null;
    TextView nameView = null;
    TextView statView = null;
}
