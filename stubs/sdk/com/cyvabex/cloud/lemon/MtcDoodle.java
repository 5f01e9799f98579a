// Stand-in for the JusTalk Cloud doodle SDK (com.cyvabex.cloud.lemon.MtcDoodle): every call accepts its arguments
// and returns a neutral value (0 handle, 0 count, empty string), since no doodle engine runs here.
package com.cyvabex.cloud.lemon;

public class MtcDoodle {
    public static long Mtc_DoodleCreateSession() { return 0; }

    public static void Mtc_DoodleDeleteSession(long session) { }

    public static long Mtc_DoodleCreateAction() { return 0; }

    public static void Mtc_DoodleDeleteAction(long action) { }

    public static long Mtc_DoodleParseAction(String data) { return 0; }

    public static String Mtc_DoodlePrintAction(long action) { return ""; }

    public static String Mtc_DoodleGetActionAttr(long action) { return ""; }

    public static void Mtc_DoodleSetActionAttr(long action, String attr) { }

    public static void Mtc_DoodleAddActionPosition(long action, float x, float y) { }

    public static int Mtc_DoodleGetActionPositionCount(long action) { return 0; }

    public static int Mtc_DoodleGetActionIntval(long action, int index) { return 0; }

    public static float Mtc_DoodleGetActionPositionX(long action, int index) { return 0; }

    public static float Mtc_DoodleGetActionPositionY(long action, int index) { return 0; }

    public static void Mtc_DoodleSessionAddAction(long session, boolean local, long action) { }

    public static int Mtc_DoodleSessionGetActionCount(long session) { return 0; }

    public static long Mtc_DoodleSessionEnumAction(long session, int index) { return 0; }

    public static long Mtc_DoodleCreateImage() { return 0; }

    public static void Mtc_DoodleDeleteImage(long image) { }

    public static String Mtc_DoodleGetImageAttr(long image) { return ""; }

    public static void Mtc_DoodleSetImageAttr(long image, String attr) { }

    public static void Mtc_DoodleSessionAddImage(long session, long image) { }

    public static int Mtc_DoodleSessionGetImageCount(long session) { return 0; }

    public static long Mtc_DoodleSessionEnumImage(long session, int index) { return 0; }
}
