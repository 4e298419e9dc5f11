/*
 * A TextView that reports itself as always focused and ignores focus changes, so TextView's
 * marquee scrolling, which runs only for a focused view, keeps going without real focus.
 */
package com.garsavel.online_study.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 滚动文本控件(获取焦点的TextView)
 */
public class MarqueeText	extends TextView
{
	public MarqueeText(Context context )
	{
		super( context );
	}
	
	public MarqueeText( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	public MarqueeText( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
	}

	@Override  
    public boolean isFocused()  
    {  
        return true;  
    }  

	@Override  
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {  
    }
}
