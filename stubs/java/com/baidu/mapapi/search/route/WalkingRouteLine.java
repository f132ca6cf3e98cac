/*
 * Stand-in for the Baidu Map Search SDK (native, not served on Maven Central): one walking route, from its
 * starting node to its terminal node, with its length in metres.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteNode;

public class WalkingRouteLine {

    private final RouteNode starting;
    private final RouteNode terminal;
    private final int distance;

    WalkingRouteLine(RouteNode starting, RouteNode terminal, int distance) {
        this.starting = starting;
        this.terminal = terminal;
        this.distance = distance;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public int getDistance() {
        return distance;
    }
}
