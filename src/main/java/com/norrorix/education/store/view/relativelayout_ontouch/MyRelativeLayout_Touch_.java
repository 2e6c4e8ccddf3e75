/*
 * RelativeLayout whose touch methods log their calls. dispatchTouchEvent returns false without
 * calling super, so touches are neither passed to children nor handled here, and the parent treats
 * them as unhandled.
 */
package com.norrorix.education.store.view.relativelayout_ontouch;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MyRelativeLayout_Touch_ extends RelativeLayout {
    public MyRelativeLayout_Touch_(Context context) {
        super(context);
    }

    public MyRelativeLayout_Touch_(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        Log.i("LinearLayout","dispatchTouchEvent");
        return false;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event)
    {
        // Because dispatchTouchEvent skips super, this method and onTouchEvent are not reached
        // through this layout's own dispatch. If they are called, this one never intercepts and
        // onTouchEvent always consumes.
        super.onInterceptTouchEvent(event);
        Log.i("LinearLayout","onInterceptTouchEvent");

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        super.onTouchEvent(ev);
        Log.i("LinearLayout","onTouchEvent");

        return true;
    }
}
