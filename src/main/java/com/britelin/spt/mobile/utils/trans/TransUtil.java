package com.britelin.spt.mobile.utils.trans;

/**
 * Converts geographic coordinates (x = longitude, y = latitude, degrees) between the Xi'an-80
 * datum (IAG-75 ellipsoid) and WGS-84, through earth-centred coordinates at height 0. The local
 * shift parameters of the "105E" setup are not in the sources, so both datums are taken to share
 * centre and axes and only the ellipsoid changes.
 */
public class TransUtil {
    /** Semi-major axis (m) and flattening. */
    private static final double[] WGS84 = {6378137.0, 1 / 298.257223563};
    private static final double[] XIAN80 = {6378140.0, 1 / 298.257};

    /** Xi'an-80 to WGS-84. */
    public static TransPoint tracnsToWGS1984(double x, double y) {
        return convert(x, y, XIAN80, WGS84);
    }

    /** WGS-84 to Xi'an-80. */
    public static TransPoint tracnsToXian105E(double x, double y) {
        return convert(x, y, WGS84, XIAN80);
    }

    private static TransPoint convert(double lon, double lat, double[] from, double[] to) {
        double e2 = from[1] * (2 - from[1]);
        double phi = Math.toRadians(lat), lam = Math.toRadians(lon);
        double n = from[0] / Math.sqrt(1 - e2 * Math.sin(phi) * Math.sin(phi));
        double cx = n * Math.cos(phi) * Math.cos(lam), cy = n * Math.cos(phi) * Math.sin(lam);
        double cz = n * (1 - e2) * Math.sin(phi);
        // Back to latitude on the target ellipsoid by fixed-point iteration (converges in a few steps).
        double e2t = to[1] * (2 - to[1]), p = Math.hypot(cx, cy);
        double phi2 = Math.atan2(cz, p * (1 - e2t));
        for (int i = 0; i < 6; i++) {
            double nt = to[0] / Math.sqrt(1 - e2t * Math.sin(phi2) * Math.sin(phi2));
            double h = p / Math.cos(phi2) - nt;
            phi2 = Math.atan2(cz, p * (1 - e2t * nt / (nt + h)));
        }
        return new TransPoint(Math.toDegrees(Math.atan2(cy, cx)), Math.toDegrees(phi2));
    }
}
