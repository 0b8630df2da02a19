// Stand-in for the StartApp SDK's banner (the ad service is not rebuilt here): a plain, empty
// view that a layout can hold; it shows no ads.
package com.startapp.android.publish.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class Banner extends View {

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
