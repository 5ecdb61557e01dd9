// Stand-in for a widget of the chart renderer: keeps the position it is given.
package com.androidplot.ui;

public class Widget {

    float x, y;
    XLayoutStyle xLayoutStyle;
    YLayoutStyle yLayoutStyle;
    AnchorPosition anchor;

    public void position(float xIn, XLayoutStyle xStyle, float yIn, YLayoutStyle yStyle, AnchorPosition anchorIn) {
        x = xIn;
        xLayoutStyle = xStyle;
        y = yIn;
        yLayoutStyle = yStyle;
        anchor = anchorIn;
    }
}
