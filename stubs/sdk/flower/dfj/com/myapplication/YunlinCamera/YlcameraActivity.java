// Stand-in for the external Yunlin camera app's screen (flower.dfj.com.myapplication.YunlinCamera.YlcameraActivity):
// that app is not available, so this Activity shows an empty screen.
package flower.dfj.com.myapplication.YunlinCamera;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class YlcameraActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
    }
}
