// Stand-in for the Baidu trace SDK's com.baidu.trace.api.entity.LocRequest (a realtime-location query).
package com.baidu.trace.api.entity;

public class LocRequest {
    private final int tag;
    private final long serviceId;

    public LocRequest(int tag, long serviceId) {
        this.tag = tag;
        this.serviceId = serviceId;
    }
}
