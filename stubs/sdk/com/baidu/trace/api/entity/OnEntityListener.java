// Stand-in for the Baidu trace SDK's com.baidu.trace.api.entity.OnEntityListener (results of entity queries).
package com.baidu.trace.api.entity;

import com.baidu.trace.model.TraceLocation;

public abstract class OnEntityListener {
    public void onReceiveLocation(TraceLocation location) {
    }
}
