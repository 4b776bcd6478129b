/*
 * Orders information needs by their few-hits gap value, smallest first, using Float.compareTo, so
 * NaN sorts last.
 */
package org.miridor.is.api.data;

import java.util.Comparator;

/**
 * To compare <FewResultsGap> values.
 * 
 */
class FewResultsGapComparator implements Comparator<InformationNeed> {

    public int compare(InformationNeed i1, InformationNeed i2) {
        return new Float(i1.getValueFewHitsGap()).compareTo(new Float(i2.getValueFewHitsGap()));
    }

}
