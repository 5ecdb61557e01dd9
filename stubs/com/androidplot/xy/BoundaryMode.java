// Stand-in for the chart renderer's axis boundary modes.
package com.androidplot.xy;

public enum BoundaryMode {
    FIXED, AUTO
}
