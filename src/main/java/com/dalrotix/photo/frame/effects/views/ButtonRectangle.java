/*
 * A Button subclass that adds no behaviour of its own, keeping the plain Button drawing and
 * clicks.
 */
package com.dalrotix.photo.frame.effects.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** The menu's labelled rectangular button. */
public class ButtonRectangle extends Button {

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
