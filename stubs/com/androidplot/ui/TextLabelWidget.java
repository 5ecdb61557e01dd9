// Stand-in for a text label of the chart renderer: keeps its text and paint.
package com.androidplot.ui;

import android.graphics.Paint;

public class TextLabelWidget extends Widget {

    private final Paint labelPaint = new Paint();
    private String text = "";
    float width, height;

    public void setText(String textIn) {
        text = textIn;
    }

    public Paint getLabelPaint() {
        return labelPaint;
    }

    // Sizes the widget to its text.
    public void pack() {
        width = labelPaint.measureText(text);
        height = labelPaint.getTextSize();
    }
}
