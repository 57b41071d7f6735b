/*
 * Progress bar that draws its progress as a percentage centred over the bar. setProgress
 * recomputes the text before the base class stores the value, and onDraw measures that text and
 * draws it in black.
 */
package com.solraren.phone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.text.DecimalFormat;

public class SNSUploadFileProgressBar extends ProgressBar{	
	 Paint textPaint;
	 String text;

	 public SNSUploadFileProgressBar(Context context) {
	     super(context);
	     initPaint();
	 }

	 public SNSUploadFileProgressBar(Context context, AttributeSet attrs, int defStyle) {
	     super(context, attrs, defStyle);
	     initPaint();
	 }

	 public SNSUploadFileProgressBar(Context context, AttributeSet attrs) {
	     super(context, attrs);
	     initPaint();
	 }
	 
	 private void initPaint(){
	     textPaint = new Paint();
	     textPaint.setColor(Color.BLACK);
	 }

	 private void setText(int progress) {
	     text = formatProgress(progress, this.getMax());
	 }

	 /**
	  * The "##%" pattern multiplies by 100 and shows no decimals: progress 37 of 100 gives "37%",
	  * and 1 of 3 gives "33%". A max of zero gives a non-finite double, which DecimalFormat prints
	  * as its infinity or NaN symbol.
	  */
	 public String formatProgress(int progress, int maxProgress){
		 
		 DecimalFormat df = new DecimalFormat("##%");
        
	     return df.format(progress*1.0/(maxProgress*1.0));
	 }

	 @Override
	 protected synchronized void onDraw(Canvas canvas) {
	     super.onDraw(canvas);

	     Rect rect = new Rect();
	     textPaint.getTextBounds(this.text, 0, this.text.length(), rect);
	     // The text bounds are measured from the baseline origin, so subtracting their centre from
	     // the view's centre centres the glyphs both horizontally and vertically.
	     int x = (getWidth() / 2) - rect.centerX();
	     int y = (getHeight() / 2) - rect.centerY();
	     canvas.drawText(this.text, x, y, this.textPaint);
	 }

	 @Override
	 public synchronized void setProgress(int progress) {
	     setText(progress);
	     super.setProgress(progress);
	 }
}
