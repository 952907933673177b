/*
 * A ViewFlipper subclass with no added behaviour; its two-argument constructor lets layouts
 * inflate it.
 */
package xzb.xiaozhaobao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * 广告栏:轮流显示其中的广告图片(间隔由布局的flipInterval给出)
 */
public class MyBanner extends ViewFlipper {

    public MyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
