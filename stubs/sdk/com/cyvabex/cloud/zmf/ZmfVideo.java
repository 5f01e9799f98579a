// Stand-in for the JusTalk media framework (com.cyvabex.cloud.zmf.ZmfVideo): accepts frames and does nothing.
package com.cyvabex.cloud.zmf;

import java.nio.ByteBuffer;

public class ZmfVideo {
    public static void convertToI420(ByteBuffer dst, int srcFormat, ByteBuffer src, int width, int height, int rotation) {
    }

    public static void onCapture(String captureId, int face, int imgAngle, int captureOrient, int width, int height, ByteBuffer data) {
    }
}
