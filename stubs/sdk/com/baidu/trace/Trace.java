// Stand-in for the Baidu trace SDK's com.baidu.trace.Trace (one tracking session of an entity).
package com.baidu.trace;

public class Trace {
}
