// Stand-in for Baidu location's BDLocationListener (com.baidu.location): receives fixes.
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
