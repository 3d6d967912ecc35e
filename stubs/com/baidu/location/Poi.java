package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's point of interest. This stand-in has no POI service, so
 * none is ever made.
 */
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
