// Stand-in for the maker's map library (com.britelin.digi.views.Projection): Web-Mercator conversion between
// latitude/longitude and screen pixels for one state (zoom, centre, size) of a MapView.
package com.britelin.digi.views;

import android.graphics.Point;

import com.britelin.digi.util.GeoPoint;

public class Projection {
    public static final double MAX_LATITUDE = 85.05112878;
    public static final double EARTH_RADIUS = 6378137;
    /** Projected pixels are world pixels of 256-pixel tiles at zoom 22, which still fit an int. */
    private static final double PROJECTED_SIZE = 256.0 * (1 << 22);

    private final int zoom;
    private final double mapSize;
    private final double offsetX;
    private final double offsetY;

    Projection(int zoom, int tileSize, GeoPoint center, int width, int height) {
        this.zoom = zoom;
        this.mapSize = mapSize(zoom, tileSize);
        this.offsetX = worldX(center.getLongitude(), mapSize) - width / 2.0;
        this.offsetY = worldY(center.getLatitude(), mapSize) - height / 2.0;
    }

    /** Width of the whole world in pixels at a zoom level. */
    public static double mapSize(int zoom, int tileSize) {
        return tileSize * Math.pow(2, zoom);
    }

    public static double worldX(double longitude, double mapSize) {
        return (longitude + 180) / 360 * mapSize;
    }

    public static double worldY(double latitude, double mapSize) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * mapSize;
    }

    public static GeoPoint fromWorld(double x, double y, double mapSize) {
        double lon = x / mapSize * 360 - 180;
        double lat = 90 - 360 * Math.atan(Math.exp((y / mapSize - 0.5) * 2 * Math.PI)) / Math.PI;
        return new GeoPoint(lat, lon);
    }

    public int getZoomLevel() {
        return zoom;
    }

    /** Ground metres covered by one screen pixel at a latitude. */
    public double metersPerPixel(double latitude) {
        return 2 * Math.PI * EARTH_RADIUS * Math.cos(Math.toRadians(latitude)) / mapSize;
    }

    public Point toPixels(GeoPoint p, Point reuse) {
        Point out = reuse != null ? reuse : new Point();
        out.x = (int) Math.round(worldX(p.getLongitude(), mapSize) - offsetX);
        out.y = (int) Math.round(worldY(p.getLatitude(), mapSize) - offsetY);
        return out;
    }

    public GeoPoint fromPixels(int x, int y) {
        return fromWorld(x + offsetX, y + offsetY, mapSize);
    }

    /** Zoom-independent pixels of a point; turn them into screen pixels with toPixelsFromProjected. */
    public Point toProjectedPixels(double latitude, double longitude, Point reuse) {
        Point out = reuse != null ? reuse : new Point();
        out.x = (int) Math.round(worldX(longitude, PROJECTED_SIZE));
        out.y = (int) Math.round(worldY(latitude, PROJECTED_SIZE));
        return out;
    }

    public Point toPixelsFromProjected(Point projected, Point reuse) {
        Point out = reuse != null ? reuse : new Point();
        double scale = mapSize / PROJECTED_SIZE;
        out.x = (int) Math.round(projected.x * scale - offsetX);
        out.y = (int) Math.round(projected.y * scale - offsetY);
        return out;
    }
}
