/*
 * Builds a dialog that lists devices as buttons, each tagged with its device object. Local entries
 * are those with fileInfo; remote contact entries are added only while SNSManager reports online.
 * The constructor loads all entries, fills both areas, then sizes the scroll area from
 * contentHeight, a running dp total that the two add methods raise for each button, divider and
 * non-empty section. Device taps go through LocalDeviceClickListener or RemoteDeviceClickListener
 * to the DeviceSelectorListener; the myself and cancel buttons are handled here.
 */
package com.solraren.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;

import com.solraren.discovery.Device;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsDevice;

import java.util.ArrayList;
import java.util.List;

public class DeviceSelector implements View.OnClickListener, View.OnKeyListener {
	private Context context = null;
	private Dialog dialog = null;
	private LinearLayout localArea = null;
	private LinearLayout remoteArea = null;
	private int titleHeight = 0;
	private int contentHeight = 0;
	
	private ScrollView scrollView = null;
	private LinearLayout layout = null;
	private Button myselfButton = null;
	private Button cancelButton = null;
	
	DeviceSelectorListener listener = null;
	
	private List<ContactEntry> devices = new ArrayList<ContactEntry>();
	
	public DeviceSelector(Context context) {
		this.context = context;
		
		this.dialog = new Dialog(context, R.style.dialog_translucent);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.dialog.setContentView(R.layout.media_popmenu_device_selector);
		
		scrollView = (ScrollView) this.dialog.findViewById(R.id.mediaDeviceSelectorScroll);
		layout = (LinearLayout) this.dialog.findViewById(R.id.mediaDeviceSelectorLayout);

	    Rect frame = new Rect();
	    Activity activity=(Activity) context;
	    // The top of the visible display frame is used as the status bar height; the cast needs
	    // the context to be an Activity.
	    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
	    int statusBarHeight = frame.top;
	    
		// Both values are dp counts, not pixels. They become pixels only through dpToPx in the
		// size check below, and the add methods raise contentHeight from this starting 78.
		titleHeight = 80;
		contentHeight = 78;
		// This must run before the two add methods, because they iterate this list.
		MediaViewUtils.loadItems(devices);
		
		// local items
		localArea = (LinearLayout) this.dialog.findViewById(R.id.mediaDeviceSelectorLocalArea);
		// Local buttons are added after contentHeight is initialised, because each button adds to
		// it.
		addLocalDevices();
		
		// remote items
		remoteArea = (LinearLayout) this.dialog.findViewById(R.id.mediaDeviceSelectorRemoteArea);
		addRemoteDevices();
		
		myselfButton = (Button) this.dialog.findViewById(R.id.mediaDeviceSelectorMyself);
		myselfButton.setOnClickListener(this);
		cancelButton = (Button) this.dialog.findViewById(R.id.mediaDeviceSelectorBtnCancel);
		cancelButton.setOnClickListener(this);
		
		
		
		// Get screen size
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Compares the dp total, converted to pixels, with the screen height below the status bar.
		// For example, two local devices and no remote ones give contentHeight 78+38+1+38+30=185,
		// so 265 dp is tested. If that is too tall, the scroll area is capped at the free height
		// minus the title and 50 px; otherwise it gets exactly contentHeight dp.
		if(MediaViewUtils.dpToPx(context, titleHeight + contentHeight) > dm.heightPixels - statusBarHeight) {
			LayoutParams params = (LayoutParams) scrollView.getLayoutParams();
			params.height = dm.heightPixels - statusBarHeight - MediaViewUtils.dpToPx(context, titleHeight) - 50;
			scrollView.setLayoutParams(params);
		} else {
			LayoutParams params = (LayoutParams) scrollView.getLayoutParams();
			params.height = MediaViewUtils.dpToPx(context, contentHeight);
			scrollView.setLayoutParams(params);
		}
		
		this.dialog.setCanceledOnTouchOutside(true);
	}
	
	private void addLocalDevices() {
		int displayCount = 0;
		int localDeviceHeight = MediaViewUtils.dpToPx(context, 38.0f);
		for(int i=0; i<devices.size(); i++) {
			// Only entries with device info count as local; every other entry is left for
			// addRemoteDevices.
			if(devices.get(i).fileInfo == null) continue;
			
			// A 0.5 dp divider goes before every button except the first and adds 1 to the dp
			// total.
			if(displayCount > 0) {
				View spliterView = new View(context);
				LayoutParams spliterLayout = new LayoutParams(
						LayoutParams.FILL_PARENT, MediaViewUtils.dpToPx(context, 0.5f));
				spliterLayout.leftMargin = MediaViewUtils.dpToPx(context, 16.0f);
				spliterLayout.rightMargin = MediaViewUtils.dpToPx(context, 16.0f);
				spliterView.setBackgroundColor(0xFFE0E0E0);
				localArea.addView(spliterView, spliterLayout);
				contentHeight += 1;
			}
			
			Device device = devices.get(i).fileInfo;
	        Button button = (Button) ((Activity)context).getLayoutInflater().inflate(R.layout.media_popmenu_device_button, null);
	        button.setText(device.displayName);
	        LayoutParams buttonLayout = new LayoutParams(
					LayoutParams.FILL_PARENT, localDeviceHeight);
	        button.setOnClickListener(new LocalDeviceClickListener(this));
	        // The tag carries the Device that LocalDeviceClickListener reads back on a tap.
	        button.setTag(device);
	        localArea.addView(button, buttonLayout);
	        
	        contentHeight += 38;
	        displayCount++;
		}
		
		localArea.setVisibility(View.VISIBLE);
		// A non-empty section adds 30 dp more; an empty one is hidden and adds nothing.
		if(displayCount > 0) {
			contentHeight += 30;
			localArea.setVisibility(View.VISIBLE);
		} else {
			localArea.setVisibility(View.GONE);
		}
	}
	
	private void addRemoteDevices() {
		int displayCount = 0;
		// While SNSManager reports offline, no remote entries are added and the remote area is
		// hidden.
		if(SNSManager.getInstance().isOnline()) {
			int remoteDeviceHeight = MediaViewUtils.dpToPx(context, 38.0f);
			for(int i=0; i<devices.size(); i++) {
				// Remote means no local device info but a contact; entries with neither are
				// skipped by both loops.
				if(devices.get(i).fileInfo != null || devices.get(i).contact == null) continue;
				
				if(displayCount > 0) {
					View spliterView = new View(context);
					LayoutParams spliterLayout = new LayoutParams(
							LayoutParams.FILL_PARENT, MediaViewUtils.dpToPx(context, 0.5f));
					spliterLayout.leftMargin = MediaViewUtils.dpToPx(context, 16.0f);
					spliterLayout.rightMargin = MediaViewUtils.dpToPx(context, 16.0f);
					spliterView.setBackgroundColor(0xFFE0E0E0);
					remoteArea.addView(spliterView, spliterLayout);
					contentHeight += 1;
				}
				
				SnsDevice device = devices.get(i).contact;
		        Button button = (Button) ((Activity)context).getLayoutInflater().inflate(R.layout.media_popmenu_device_button, null);
		        // The button shows the contact's platform string, and RemoteDeviceClickListener
		        // later passes that same string on.
		        button.setText(device.platform);
		        LayoutParams buttonLayout = new LayoutParams(
						LayoutParams.FILL_PARENT, remoteDeviceHeight);
		        button.setOnClickListener(new RemoteDeviceClickListener(this));
		        button.setTag(device);
		        remoteArea.addView(button, buttonLayout);
		        
		        contentHeight += 38;
		        displayCount++;
			}
		}
		
		if(displayCount > 0) {
			contentHeight += 30;
			remoteArea.setVisibility(View.VISIBLE);
		} else {
			remoteArea.setVisibility(View.GONE);
		}
	}
	
	public void show() {
		this.dialog.show();
	}
	
	public void setListener(DeviceSelectorListener newListener) {
		this.listener = newListener;
	}
	
	public void dismiss() {
		this.dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Cancel always closes the dialog; the myself button closes it only when a listener is
		// set, otherwise that tap does nothing.
		if(v.equals(this.cancelButton)) {
			dismiss();
		} else if(v.equals(this.myselfButton)) {
			if(listener != null) {
				listener.onMyselfSelected();
				dismiss();
			}
		}		
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent e) {
	    Log.d("test", "PopMenuDeviceSelector -> onKey : " + keyCode);
		// Only a back key press on key down closes the dialog and is consumed; other keys and
		// key-up events return false so default handling continues.
		if(e.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				this.dismiss();
				return true;
			}
		}		
		return false;
	}
}
