package com.caldalix.cs.fix.fixgateway.opr.guiclient3;

/**
 * A node of the connections tree; ConnectionsTree keeps its session and engine nodes in fields of
 * this type.
 */
class ConnectionNode {
}
