// Stand-in for MPAndroidChart's LineData: the data sets of a LineChart and their value ranges.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets == null ? new ArrayList<ILineDataSet>() : dataSets;
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : dataSets) count += set.getValues().size();
        return count;
    }

    public float getYMax() { return bound(false, true); }
    public float getYMin() { return bound(false, false); }
    public float getXMax() { return bound(true, true); }
    public float getXMin() { return bound(true, false); }

    /** The largest or smallest x or y of all entries; 0 when there are none. */
    private float bound(boolean x, boolean max) {
        // Scanned afresh on each call, while MPAndroidChart's LineData keeps bounds computed at
        // construction and in notifyDataChanged.
        float result = 0f;
        boolean first = true;
        for (ILineDataSet set : dataSets) {
            for (Entry e : set.getValues()) {
                float v = x ? e.getX() : e.getY();
                if (first || (max ? v > result : v < result)) result = v;
                first = false;
            }
        }
        return result;
    }
}
