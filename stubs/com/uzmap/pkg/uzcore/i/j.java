package com.uzmap.pkg.uzcore.i;

/**
 * Stand-in for the uzmap engine's frame helper type; nothing here calls it.
 */
public class j {
}
