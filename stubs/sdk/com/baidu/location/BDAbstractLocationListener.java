// Stand-in for the Baidu location SDK's com.baidu.location.BDAbstractLocationListener (here a BDLocationListener, so one register method takes both).
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
    @Override
    public abstract void onReceiveLocation(BDLocation location);
}
