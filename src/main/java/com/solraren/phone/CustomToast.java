/*
 * Shows a short message in the toast_sns layout through one shared static toast, inflating a fresh
 * view for every call.
 */
package com.solraren.phone;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CustomToast extends Toast
{
	static private CustomToast instance;

	private CustomToast(Context context)
	{
		super(context);
	}

	static public CustomToast makeText(Context context, String content)
	{
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.toast_sns, null);
		TextView textView = (TextView) layout.findViewById(R.id.no_file_id);
		// Only the first call creates the toast and sets its duration and placement, bottom centre
		// 150 px up; later calls reuse it, with the first caller's context, and just swap the
		// view.
		if (instance == null)
		{
			instance = new CustomToast(context);
			textView.setText(content);
			// 设置字符的显示位置
			instance.setDuration(Toast.LENGTH_SHORT);
			instance.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 150);
			instance.setView(layout);
			instance.show();
		}
		else
		{
			textView.setText(content);
			instance.setView(layout);
			instance.show();
		}
		return instance;
	}
}
