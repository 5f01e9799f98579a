// Stand-in for the JusTalk Cloud call SDK (com.cyvabex.cloud.lemon.MtcCall): the calls accept their arguments and do
// nothing, since no call engine runs here.
package com.cyvabex.cloud.lemon;

public class MtcCall {
    public static int Mtc_CallSendStreamData(int callId, boolean reliable, String name, String data) {
        return 0;
    }

    public static int Mtc_CallSendStreamFile(int callId, String name, String filePath, String info) {
        return 0;
    }

    public static int Mtc_CallRecCameraStart(int callId, String filePath, String captureId, int width, int height, String info) {
        return 0;
    }

    public static int Mtc_CallRecCameraStop(int callId) {
        return 0;
    }
}
