/*
 * Clickable text span that hands every tap to the listener given at construction and draws its
 * text without an underline.
 */
package com.norvevia.dao;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class MyClickableSpan extends ClickableSpan implements View.OnClickListener {  
    
    private final View.OnClickListener mListener;  
  
    public MyClickableSpan(View.OnClickListener listener) {  
        mListener = listener;  
    }  
  
    @Override  
    public void updateDrawState(TextPaint ds) {  
        ds.setUnderlineText(false); // 去掉下划线  
    }  
  
    @Override  
    public void onClick(View v) {  
        // Delegates to the stored listener; a null listener is accepted by the constructor and
        // fails only here, on the first click.
        mListener.onClick(v);  
    }  
}
