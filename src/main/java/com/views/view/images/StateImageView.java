/*
 * An image view that darkens its drawable with a gray multiply filter while pressed and clears the
 * filter on release or cancel. A release inside the view's bounds calls performClick. Every click
 * goes through an inner listener that drops clicks closer than 400 ms and hands the rest to the
 * listener set with setOnClickStateImageViewListener.
 */
package com.views.view.images;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class StateImageView extends ImageView {

    private final int ENABLED_ALPHA = 255;
    private final int DISABLED_ALPHA = 102;
    
 
	public StateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);
        setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                final Drawable img = getDrawable();
                // With no drawable, the touch is left entirely to the view's default handling.
                if(img == null)return false;
                
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                	img.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                	img.clearColorFilter();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                	img.clearColorFilter();
                	// A release outside the view's bounds only clears the filter and causes no
                	// click here.
                	if(isClickable() && event.getX() >= 0 && event.getX() < v.getWidth()
                			&& event.getY() >= 0 && event.getY() < v.getHeight()){
                		performClick();
                	} 
                }
                // Returning false lets the view's own touch handling run after this listener.
                return false;
            }
        });
        setOnClickListener(new OnClickStateImageViewListenerInner());
	}

	public StateImageView(Context context){
		this(context,null);
	}
 
    OnClickStateImageViewListener onClickStateImageViewListener;
	/**
	 * Adds nothing to View.OnClickListener; it only gives the forwarded click listener its own
	 * type.
	 */
	public interface OnClickStateImageViewListener extends View.OnClickListener{
		
	}

	public void setOnClickStateImageViewListener(OnClickStateImageViewListener onClickStateImageViewListener) {
		this.onClickStateImageViewListener = onClickStateImageViewListener;
	}
	
	
	/**
	 * Passes a click on only when at least 400 ms have passed since the previous one. The first
	 * click always passes because lastClickTime starts at 0. The timestamp updates on dropped clicks
	 * too, so taps less than 400 ms apart all stay dropped after the first.
	 */
	private class OnClickStateImageViewListenerInner implements View.OnClickListener{
		long clickTime = 0 ;
		long lastClickTime = 0;
		@Override
		public void onClick(View v) {
			lastClickTime = clickTime ;
			clickTime = (System.currentTimeMillis());
			
			if((clickTime-lastClickTime) >= 400){
				if(onClickStateImageViewListener != null){
					onClickStateImageViewListener.onClick(v);
				}
			} 
		}
		
	}
}
