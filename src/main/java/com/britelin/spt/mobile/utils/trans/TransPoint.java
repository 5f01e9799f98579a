package com.britelin.spt.mobile.utils.trans;

import com.britelin.spt.mobile.utils.pointXY;

/** Result of a TransUtil conversion: the same x/y pair as pointXY, X the longitude and Y the latitude. */
public class TransPoint extends pointXY {

    public TransPoint(double x, double y) {
        super(x, y);
    }
}
