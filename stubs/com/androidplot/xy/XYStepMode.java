// Stand-in for the chart renderer's axis step modes.
package com.androidplot.xy;

public enum XYStepMode {
    INCREMENT_BY_VAL
}
