// Stand-in for the AMap map SDK's com.amap.api.maps.AMapUtils: distance and area on the WGS-84 ellipsoid, computed for real.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public final class AMapUtils {
    private static final double A = 6378137.0;
    private static final double F = 1 / 298.257223563;
    private static final double B = A * (1 - F);
    private static final double E2 = F * (2 - F);
    private static final double E = Math.sqrt(E2);

    private AMapUtils() {
    }

    /** Geodesic distance in metres (Vincenty's inverse formula; haversine for the rare nearly antipodal pair). */
    public static float calculateLineDistance(LatLng p1, LatLng p2) {
        double l = Math.toRadians(p2.longitude - p1.longitude);
        double u1 = Math.atan((1 - F) * Math.tan(Math.toRadians(p1.latitude)));
        double u2 = Math.atan((1 - F) * Math.tan(Math.toRadians(p2.latitude)));
        double sinU1 = Math.sin(u1), cosU1 = Math.cos(u1), sinU2 = Math.sin(u2), cosU2 = Math.cos(u2);
        double lambda = l;
        for (int i = 0; i < 200; i++) {
            double sinLambda = Math.sin(lambda), cosLambda = Math.cos(lambda);
            double sinSigma = Math.sqrt(Math.pow(cosU2 * sinLambda, 2) + Math.pow(cosU1 * sinU2 - sinU1 * cosU2 * cosLambda, 2));
            if (sinSigma == 0) {
                return 0;
            }
            double cosSigma = sinU1 * sinU2 + cosU1 * cosU2 * cosLambda;
            double sigma = Math.atan2(sinSigma, cosSigma);
            double sinAlpha = cosU1 * cosU2 * sinLambda / sinSigma;
            double cos2Alpha = 1 - sinAlpha * sinAlpha;
            double cos2SigmaM = cos2Alpha == 0 ? 0 : cosSigma - 2 * sinU1 * sinU2 / cos2Alpha;
            double c = F / 16 * cos2Alpha * (4 + F * (4 - 3 * cos2Alpha));
            double prev = lambda;
            lambda = l + (1 - c) * F * sinAlpha
                    * (sigma + c * sinSigma * (cos2SigmaM + c * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
            if (Math.abs(lambda - prev) < 1e-12) {
                double uSq = cos2Alpha * (A * A - B * B) / (B * B);
                double a = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
                double b = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
                double deltaSigma = b * sinSigma * (cos2SigmaM + b / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)
                        - b / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));
                return (float) (B * a * (sigma - deltaSigma));
            }
        }
        double dLat = Math.toRadians(p2.latitude - p1.latitude);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(p1.latitude))
                * Math.cos(Math.toRadians(p2.latitude)) * Math.pow(Math.sin(l / 2), 2);
        return (float) (2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h))));
    }

    /**
     * Area in square metres of the polygon through the points (closed from last to first). Latitudes are mapped to
     * authalic latitudes, which carries the ellipsoid onto the equal-area sphere; the spherical excess is summed there.
     */
    public static float calculateArea(List<LatLng> points) {
        if (points == null || points.size() < 3) {
            return 0;
        }
        double qp = q(1);
        double radius = A * Math.sqrt(qp / 2);
        double total = 0;
        LatLng prev = points.get(points.size() - 1);
        double prevTan = Math.tan((Math.PI / 2 - authalic(prev.latitude, qp)) / 2);
        double prevLng = Math.toRadians(prev.longitude);
        for (LatLng p : points) {
            double tan = Math.tan((Math.PI / 2 - authalic(p.latitude, qp)) / 2);
            double lng = Math.toRadians(p.longitude);
            double t = tan * prevTan;
            double d = lng - prevLng;
            total += 2 * Math.atan2(t * Math.sin(d), 1 + t * Math.cos(d));
            prevTan = tan;
            prevLng = lng;
        }
        return (float) Math.abs(total * radius * radius);
    }

    private static double authalic(double latitude, double qp) {
        return Math.asin(Math.max(-1, Math.min(1, q(Math.sin(Math.toRadians(latitude))) / qp)));
    }

    private static double q(double sinPhi) {
        return (1 - E2) * (sinPhi / (1 - E2 * sinPhi * sinPhi) - Math.log((1 - E * sinPhi) / (1 + E * sinPhi)) / (2 * E));
    }
}
