// Stand-in for Baidu location's Poi (com.baidu.location): a point of interest near a fix. The
// stand-in LocationClient looks up none.
package com.baidu.location;

public class Poi {
    private String id;
    private String name;
    private double rank;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getRank() {
        return rank;
    }
}
