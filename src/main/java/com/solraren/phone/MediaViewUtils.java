/*
 * Builds phone UI pieces for the media and contact screens: one horizontally scrolling poster row
 * per category, dp-sized compound icons, and a merged contact list of LAN devices and online SNS
 * devices.
 */
package com.solraren.phone;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solraren.common.FWHorizontalScrollView;
import com.solraren.discovery.Device;
import com.solraren.discovery.DiscoveryThread;
import com.solraren.media.MediaCategory;
import com.solraren.media.MediaInfo;
import com.solraren.sns.SNSManager;
import com.solraren.sns.SnsDevice;

import java.util.ArrayList;
import java.util.List;

public class MediaViewUtils
{
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; 33 dp at density 1.5 gives 49.5
	 * + 0.5 = 50 px.
	 */
	public static int dpToPx(Context context, float dp)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	public static View createRow(Context context, MediaCategory row, int posterWidth, List<ImageGridAdapter> imageAdapterList)
	{		
		int pixelPosterWidth = dpToPx(context, posterWidth);
		LayoutInflater inflater = LayoutInflater.from(context);
		View itemView = inflater.inflate(R.layout.media_horizontal_gridview_item, null);
		TextView titleView = (TextView) itemView.findViewById(R.id.textView_title);
		titleView.setText(row.typeName);
		String typeId = row.typeId;

		GridView gridView = (GridView) itemView.findViewById(R.id.gridView);
		LinearLayout linearLayout_gridView = (LinearLayout) itemView.findViewById(R.id.linearLayout_gridView);
		// One column per item lays all posters out in a single line, and the container is widened
		// to the pixel poster width times the count so the scroll view can scroll across it; 10
		// items at 150 px give 1500 px.
		int num = row.medias.size();
		gridView.setNumColumns(num);
		gridView.setColumnWidth(pixelPosterWidth);
		
		ViewGroup.LayoutParams params = linearLayout_gridView.getLayoutParams();
		params.width = pixelPosterWidth * num;
		linearLayout_gridView.setLayoutParams(params);
		
		List<MediaInfo> items = row.medias;
		ImageGridAdapter imageGridAdapter = new ImageGridAdapter(context, items);
		gridView.setAdapter(imageGridAdapter);
		gridView.setOnItemClickListener(new MediaItemClickListener(typeId, items, context));

		FWHorizontalScrollView fwHorizontalScrollView = (FWHorizontalScrollView) itemView.findViewById(R.id.fwhorizontalScrollView);
		// The adapter is created inactive and loads nothing until start is called on it, which
		// this method leaves to whoever holds imageAdapterList.
		fwHorizontalScrollView.setOnScrollChangedListener(new ScrollVisibilityListener(fwHorizontalScrollView, imageGridAdapter, pixelPosterWidth, num));
		imageAdapterList.add(imageGridAdapter);
		return itemView;
	};

	public static void setDrawableLeft(Context context, TextView textView, int drawableReousrce, int iconWidth, int iconHeight)
	{
		Drawable drawable = context.getResources().getDrawable(drawableReousrce);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set first from
		// the dp sizes converted to pixels.
		drawable.setBounds(0, 0, dpToPx(context, iconWidth), dpToPx(context, iconHeight));
		textView.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * Rebuilds contactList: one entry per LAN device, copied under the device list's lock, then,
	 * when SNS is online, each SNS device other than this one either joins a LAN entry or is
	 * appended. Example: LAN devices A and B plus a type 1 SNS device whose platform is B and
	 * another whose platform is C give three entries, with B carrying both parts.
	 */
	public static void loadItems(List<ContactEntry> contactList)
	{
		contactList.clear();
		List<Device> fileList = DiscoveryThread.getInstance().getDevices();
		synchronized (fileList)
		{
			for (Device item : fileList)
			{
				ContactEntry contactEntry = new ContactEntry();
				contactEntry.fileInfo = item;
				contactEntry.contact = null;
				contactList.add(contactEntry);
			}
		}

		if (SNSManager.getInstance().isOnline())
		{
			List<SnsDevice> contacts = new ArrayList<SnsDevice>();
			SNSManager.getInstance().copyDevices(contacts);
			for (SnsDevice item : contacts)
			{
				// 过滤掉本身
				if (item.platform.equals(SNSManager.getInstance().getDeviceName()))
				{
					continue;
				}
				// 在线用户尝试与局域网设备合并
				boolean found = false;
				// Only a device of type 1 (TV box) is merged with a LAN device with the same serviceName.
				if (item.owner.getCode().shortValue() == 1)
				{
					// The first LAN entry with a matching serviceName and no contact yet wins, so
					// a LAN device takes at most one SNS contact.
					for (ContactEntry entry : contactList)
					{
						// 含有局域网状态
						if (entry.fileInfo != null)
						{
							if (entry.fileInfo != null && entry.contact == null && entry.fileInfo.serviceName.equals(item.platform))
							{
								entry.contact = item;
								found = true;
								break;
							}
						}
					}
				}
				// 没有匹配到，强制加入列表
				if (found == false)
				{
					ContactEntry contactEntry = new ContactEntry();
					contactEntry.fileInfo = null;
					contactEntry.contact = item;
					contactList.add(contactEntry);
				}
			}
		}
	}

	public static void setDrawableRight(Context context, TextView textView, int drawableReousrce, int iconWidth, int iconHeight)
	{
		Drawable drawable = context.getResources().getDrawable(drawableReousrce);
		drawable.setBounds(0, 0, dpToPx(context, iconWidth), dpToPx(context, iconHeight));
		textView.setCompoundDrawables(null, null, drawable, null);
	}
}
