// Stand-in for the chart renderer's graph area: keeps the paints, grid box and label settings.
package com.androidplot.xy;

import android.graphics.Paint;

import com.androidplot.ui.BoxModel;
import com.androidplot.ui.Widget;

public class XYGraphWidget extends Widget {

    private final Paint gridBackgroundPaint = new Paint(), backgroundPaint = new Paint(),
            domainOriginLinePaint = new Paint(), rangeOriginLinePaint = new Paint(),
            domainTickLabelPaint = new Paint(), rangeTickLabelPaint = new Paint(),
            domainOriginTickLabelPaint = new Paint(), rangeOriginTickLabelPaint = new Paint(),
            domainSubGridLinePaint = new Paint(), rangeSubGridLinePaint = new Paint(),
            domainGridLinePaint = new Paint(), rangeGridLinePaint = new Paint();
    private final BoxModel gridBox = new BoxModel();
    int ticksPerDomainLabel = 1, ticksPerRangeLabel = 1;
    boolean showDomainLabels, showRangeLabels;

    public Paint getGridBackgroundPaint() { return gridBackgroundPaint; }

    public Paint getBackgroundPaint() { return backgroundPaint; }

    public Paint getDomainOriginLinePaint() { return domainOriginLinePaint; }

    public Paint getRangeOriginLinePaint() { return rangeOriginLinePaint; }

    public Paint getDomainTickLabelPaint() { return domainTickLabelPaint; }

    public Paint getRangeTickLabelPaint() { return rangeTickLabelPaint; }

    public Paint getDomainOriginTickLabelPaint() { return domainOriginTickLabelPaint; }

    public Paint getRangeOriginTickLabelPaint() { return rangeOriginTickLabelPaint; }

    public Paint getDomainSubGridLinePaint() { return domainSubGridLinePaint; }

    public Paint getRangeSubGridLinePaint() { return rangeSubGridLinePaint; }

    public Paint getDomainGridLinePaint() { return domainGridLinePaint; }

    public Paint getRangeGridLinePaint() { return rangeGridLinePaint; }

    public BoxModel getGridBox() { return gridBox; }

    public void setTicksPerDomainLabel(int ticks) { ticksPerDomainLabel = ticks; }

    public void setTicksPerRangeLabel(int ticks) { ticksPerRangeLabel = ticks; }

    public void setShowDomainLabels(boolean show) { showDomainLabels = show; }

    public void setShowRangeLabels(boolean show) { showRangeLabels = show; }
}
