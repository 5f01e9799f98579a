package com.britelin.spt.mobile.entity;

import com.britelin.spt.mobile.utils.pointXY;

/** An x/y pair (x = longitude, y = latitude) for the polygon checks; the same thing as pointXY. */
public class Point extends pointXY {
}
