// Stand-in for the JusTalk Cloud conference SDK (com.cyvabex.cloud.lemon.MtcConf): accepts the data and does nothing.
package com.cyvabex.cloud.lemon;

public class MtcConf {
    public static int Mtc_ConfSendData(int confId, String toUserUri, String name, String data) {
        return 0;
    }
}
