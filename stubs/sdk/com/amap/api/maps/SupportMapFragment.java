// Stand-in for the AMap map SDK's com.amap.api.maps.SupportMapFragment: a support Fragment; subclasses inflate their own MapView.
package com.amap.api.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {
}
