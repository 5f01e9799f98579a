// Stand-in for the AMap map SDK's com.amap.api.maps.offlinemap.OfflineMapActivity (offline map downloads): an empty screen, as there are no map tiles here.
package com.amap.api.maps.offlinemap;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OfflineMapActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("离线地图");
        setContentView(text);
    }
}
