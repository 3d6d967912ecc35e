package com.uzmap.pkg.uzkit.data;

/**
 * Stand-in for the uzmap engine's widget description type.
 */
public class UZWidgetInfo {
}
