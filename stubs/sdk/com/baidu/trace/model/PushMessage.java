// Stand-in for the Baidu trace SDK's com.baidu.trace.model.PushMessage (a message pushed by the trace server; none come here).
package com.baidu.trace.model;

public class PushMessage {
}
