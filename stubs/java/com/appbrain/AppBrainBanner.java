// Stand-in for the AppBrain SDK's AppBrainBanner: a plain "Ad" placeholder bar.
package com.appbrain;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AppBrainBanner extends TextView {
    /**
     * The real AppBrain banner requests and shows ads; this one only shows fixed "Ad" text.
     */
    public AppBrainBanner(Context context) {
        super(context);
        com.appbrain.c.m.a(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(0xFFFFCC80);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (40 * context.getResources().getDisplayMetrics().density)));
    }
}
