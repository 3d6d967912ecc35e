package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener: it receives each position.
 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
