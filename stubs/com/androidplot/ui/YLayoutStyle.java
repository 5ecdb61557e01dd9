// Stand-in for the chart renderer's YLayoutStyle: the value that MainActivity places a widget with.
package com.androidplot.ui;

public enum YLayoutStyle {
    RELATIVE_TO_BOTTOM
}
