/*
 * A TextView subclass that adds no behaviour of its own; both constructors only pass their
 * arguments to TextView, so text comes through the inherited setText.
 */
package cn.torrevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 图文混排的正文，只显示文字（setText 继承自 TextView）。
 */
public class MixtureTextView extends TextView {

    public MixtureTextView(Context context) {
        super(context);
    }

    public MixtureTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
