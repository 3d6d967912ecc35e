package com.xbeaconLibrary;

/**
 * Stand-in for the xBeacon SDK's beacon: its address, major and minor. Two are equal when their
 * address is.
 */
public class XBeacon {
    private final String address;
    private final int major;
    private final int minor;

    public XBeacon(String address, int major, int minor) {
        this.address = address;
        this.major = major;
        this.minor = minor;
    }

    public String getAddress() {
        return address;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof XBeacon && address.equals(((XBeacon) o).address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }
}
