// Stand-in for the chart renderer's AnchorPosition: the value that MainActivity places a widget with.
package com.androidplot.ui;

public enum AnchorPosition {
    BOTTOM_MIDDLE
}
