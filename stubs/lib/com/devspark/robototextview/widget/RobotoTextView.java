// Stand-in for com.devspark.robototextview.widget.RobotoTextView of robototextview (the library is not served).
package com.devspark.robototextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView meant to show a Roboto typeface; callers set the typeface themselves.
 */
public class RobotoTextView extends TextView {

    public RobotoTextView(Context context) {
        super(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
