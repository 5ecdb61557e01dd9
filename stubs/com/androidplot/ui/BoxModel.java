// Stand-in for the chart renderer's box margins.
package com.androidplot.ui;

public class BoxModel {

    float marginLeft, marginTop, marginRight, marginBottom;

    public void setMarginLeft(float margin) {
        marginLeft = margin;
    }

    public void setMarginTop(float margin) {
        marginTop = margin;
    }

    public void setMarginRight(float margin) {
        marginRight = margin;
    }

    public void setMarginBottom(float margin) {
        marginBottom = margin;
    }
}
