// Stand-in for the chart renderer's XLayoutStyle: the value that MainActivity places a widget with.
package com.androidplot.ui;

public enum XLayoutStyle {
    ABSOLUTE_FROM_CENTER
}
