package views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose touch scrolling can be switched off with setIsScrollable. It never intercepts,
 * so children always get touches first.
 */
public class LockableScrollView extends ScrollView 
{
	private boolean mScrollable = true;

	public LockableScrollView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	public void setIsScrollable(boolean isScrollable) 
	{
		this.mScrollable = isScrollable;
	}

	public boolean getIsScrollable() 
	{
		return mScrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		switch (ev.getAction()) 
		{
		// Returning false on ACTION_DOWN means this view receives no further events of that
		// gesture, so a locked view ignores the whole drag.
		case MotionEvent.ACTION_DOWN:
			// if we can scroll pass the event to the superclass
			if (mScrollable) 
			{
				return super.onTouchEvent(ev);
			}
			else
			return mScrollable; // return false now that scroll is disabled.
		case MotionEvent.ACTION_UP:
			return super.onTouchEvent(ev); // let the superclass complete the gesture
		default:
			return super.onTouchEvent(ev);
		}
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercept touch events from children
	    return false;
	}
}
