/*
 * Dialog button handler that calls showEpisodeChooser. It ignores the dialog and the button that
 * was pressed.
 */
package com.solraren.phone;

import android.content.DialogInterface;

class RemoteControlCloseListener implements DialogInterface.OnClickListener {

	final ActivityRemoteControl remoteControl;
	
	RemoteControlCloseListener(ActivityRemoteControl remoteControl)
	{
		this.remoteControl = remoteControl;
	}
	
	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		this.remoteControl.showEpisodeChooser();
	}
}
