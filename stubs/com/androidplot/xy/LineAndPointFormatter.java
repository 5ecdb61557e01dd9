// Stand-in for the chart renderer's line formatter: keeps its colours.
package com.androidplot.xy;

public class LineAndPointFormatter {

    final Integer lineColor, vertexColor, fillColor;
    final Object pointLabelFormatter;

    public LineAndPointFormatter(Integer lineColorIn, Integer vertexColorIn, Integer fillColorIn, Object pointLabelFormatterIn) {
        lineColor = lineColorIn;
        vertexColor = vertexColorIn;
        fillColor = fillColorIn;
        pointLabelFormatter = pointLabelFormatterIn;
    }
}
