// Stand-in for the chart renderer's layout manager: the widgets that the plot lays out.
package com.androidplot.ui;

import java.util.ArrayList;
import java.util.List;

public class LayoutManager {

    final List<Widget> widgets = new ArrayList<>();

    public void add(Widget widget) {
        widgets.add(widget);
    }

    public boolean remove(Widget widget) {
        return widgets.remove(widget);
    }
}
