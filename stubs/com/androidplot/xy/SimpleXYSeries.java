// Stand-in for the chart renderer's series: really holds its values. With Y_VALS_ONLY the values
// given are y values and each point's x is its index.
package com.androidplot.xy;

import java.util.LinkedList;

public class SimpleXYSeries {

    public enum ArrayFormat {
        Y_VALS_ONLY
    }

    final String title;
    final LinkedList<Number> xValues = new LinkedList<>();
    final LinkedList<Number> yValues = new LinkedList<>();

    public SimpleXYSeries(ArrayFormat format, String titleIn, Number... values) {
        title = titleIn;
        for (Number value : values) {
            xValues.add(yValues.size());
            yValues.add(value);
        }
    }

    public void removeFirst() {
        xValues.removeFirst();
        yValues.removeFirst();
    }

    public void addLast(Number x, Number y) {
        xValues.addLast(x);
        yValues.addLast(y);
    }

    public int size() {
        return yValues.size();
    }
}
