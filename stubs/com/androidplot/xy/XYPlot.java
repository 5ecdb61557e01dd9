// Stand-in for the chart renderer's XY plot: a View that keeps the series, boundaries and settings
// it is given. It draws no chart.
package com.androidplot.xy;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.androidplot.ui.LayoutManager;
import com.androidplot.ui.TextLabelWidget;
import com.androidplot.ui.Widget;

import java.text.Format;
import java.util.LinkedHashMap;
import java.util.Map;

public class XYPlot extends View {

    public final Map<SimpleXYSeries, LineAndPointFormatter> series = new LinkedHashMap<>();
    private final XYGraphWidget graphWidget = new XYGraphWidget();
    private final TextLabelWidget titleWidget = new TextLabelWidget(), domainLabelWidget = new TextLabelWidget(),
            rangeLabelWidget = new TextLabelWidget();
    private final Widget legendWidget = new Widget();
    private final LayoutManager layoutManager = new LayoutManager();
    private final Paint backgroundPaint = new Paint(), borderPaint = new Paint();
    public Number rangeMin, rangeMax, domainMin, domainMax;
    public BoundaryMode rangeMode, domainMode;
    Format rangeValueFormat, domainValueFormat;
    XYStepMode domainStepMode;
    double domainStepValue;
    float[] plotMargins = new float[4], plotPadding = new float[4];

    public XYPlot(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutManager.add(graphWidget);
        layoutManager.add(titleWidget);
        layoutManager.add(domainLabelWidget);
        layoutManager.add(rangeLabelWidget);
        layoutManager.add(legendWidget);
    }

    public void addSeries(SimpleXYSeries seriesIn, LineAndPointFormatter formatter) {
        series.put(seriesIn, formatter);
    }

    public void clear() {
        series.clear();
    }

    public void redraw() {
        postInvalidate();
    }

    public void setRangeBoundaries(Number min, Number max, BoundaryMode mode) {
        rangeMin = min;
        rangeMax = max;
        rangeMode = mode;
    }

    public void setDomainBoundaries(Number min, Number max, BoundaryMode mode) {
        domainMin = min;
        domainMax = max;
        domainMode = mode;
    }

    public void setRangeValueFormat(Format format) { rangeValueFormat = format; }

    public void setDomainValueFormat(Format format) { domainValueFormat = format; }

    public void setDomainStepMode(XYStepMode mode) { domainStepMode = mode; }

    public void setDomainStepValue(double value) { domainStepValue = value; }

    public void setPlotMargins(float left, float top, float right, float bottom) {
        plotMargins = new float[] {left, top, right, bottom};
    }

    public void setPlotPadding(float left, float top, float right, float bottom) {
        plotPadding = new float[] {left, top, right, bottom};
    }

    public XYGraphWidget getGraphWidget() { return graphWidget; }

    public TextLabelWidget getTitleWidget() { return titleWidget; }

    public TextLabelWidget getDomainLabelWidget() { return domainLabelWidget; }

    public TextLabelWidget getRangeLabelWidget() { return rangeLabelWidget; }

    public Widget getLegendWidget() { return legendWidget; }

    public LayoutManager getLayoutManager() { return layoutManager; }

    public Paint getBackgroundPaint() { return backgroundPaint; }

    public Paint getBorderPaint() { return borderPaint; }
}
