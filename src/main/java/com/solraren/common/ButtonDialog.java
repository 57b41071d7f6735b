/*
 * Shows a vertical stack of full-width buttons built from ButtonItem entries plus a trailing
 * cancel button in a translucent dialog, and reports taps through a ButtonClickListener. Each
 * button's tag is its index into items, or -1 for cancel. The window is placed using the summed
 * button heights and margins. Cancel, a touch outside or the menu key closes it.
 */
package com.solraren.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.solraren.phone.MediaViewUtils;
import com.solraren.phone.R;

import java.util.List;

public class ButtonDialog implements DialogInterface.OnKeyListener, View.OnClickListener{
	private Dialog dialog = null;    
	private List<ButtonItem> items = null;
	public ButtonClickListener listener = null;
	

	public ButtonDialog(Context context,List<ButtonItem> list){
		dialog = new Dialog (context  ,R.style.dialog_translucent);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		
		DisplayMetrics dm;
		int height;
		int width;
		dm = context.getResources().getDisplayMetrics();
		// outRect.top is the top inset of the activity's visible frame, subtracted from the screen
		// height below; both casts require the context to be an Activity.
		Rect outRect = new Rect();
		((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
		height = outRect.top;
		width  = dm.widthPixels;
		
		LinearLayout lay = new LinearLayout(context);
		LinearLayout.LayoutParams lp  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.gravity=Gravity.CENTER_HORIZONTAL;
		lay.setLayoutParams(lp);//设置布局的LayoutParams参数
		lay.setOrientation(LinearLayout.VERTICAL);//设置布局的显示方向
		    
	
		final int hMargin = MediaViewUtils.dpToPx(context, 20);
		int w    = (width-2 * hMargin);
		int h    = MediaViewUtils.dpToPx(context, 42);
		LayoutInflater   inflater = ((Activity)context).getLayoutInflater();   
        Button b = null;
        // The cancel item is appended to the caller's own list, so that list grows by one for each
        // dialog built from it.
        list.add(new ButtonItem(context.getResources().getString(R.string.cancel),-1));        
        int total =0;
		for(int i =0 ; i< list.size() ; i++){
			if(i == list.size()-1){
				b = (Button)inflater.inflate(R.layout.common_selector_button_cancel, null);
				b.setTag(-1);
			}else{
				b = (Button)inflater.inflate(R.layout.common_selector_button, null);
				b.setTag(i);
			}
			LinearLayout.LayoutParams lpItem  = new LinearLayout.LayoutParams(w,h);
			
			lpItem.leftMargin   = hMargin;
			lpItem.rightMargin  = hMargin;
			// The first button gets a full margin above it, later ones half, and only the last a
			// full margin below; with hMargin 60 and h 126, three buttons total
			// 60+126+30+126+30+126+60 = 558.
			lpItem.topMargin    = (i==0? hMargin:hMargin/2);
			lpItem.bottomMargin = (i == list.size()-1? hMargin:0);
			
			b.setText(list.get(i).text);
			b.setOnClickListener(this);
			lay.addView(b, lpItem);
			total = total + lpItem.topMargin + h + lpItem.bottomMargin;
		}
		lay.setBackgroundColor(0xFFFEFEFE);
    	dialog.setContentView(lay);
    	this.items = list;
    	    	
    	// Half the height below the top inset minus half the stack: a 1920 screen, 60 inset and
    	// total 558 give 930 - 279 = 651.
    	int y = (dm.heightPixels - height)/2 -  total/2;
		Window w2 = dialog.getWindow();
		WindowManager.LayoutParams lp2 = w2.getAttributes();
		lp2.x = 0;
		lp2.y = y;
		w2.setAttributes(lp2);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnKeyListener(this);
		
	}
	
	public void show() {
		dialog.show();		
	}

	public void setOnItemClickListener(ButtonClickListener listener ){		
		this.listener =listener;
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
	
	public boolean isShowing(){
		return dialog.isShowing();
	}

	@Override
	public void onClick(View v) {
		try{
			Integer  id  = (Integer)v.getTag();
			// Only cancel has a negative tag, so it dismisses without notifying; other taps pass
			// index and value and leave the dialog open.
			if(id<0){
				this.dismiss();				
			}else if(listener!=null){
				listener.onButtonClick(v,id, items.get(id).value);
			}
		}catch(Exception e){
			e.printStackTrace();
			
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {			
		if(keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN){
			this.dismiss();
			return true;
		}
		return false;		
	}
   
}
