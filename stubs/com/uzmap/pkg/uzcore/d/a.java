package com.uzmap.pkg.uzcore.d;

/**
 * Stand-in for the uzmap engine's frame listener type; nothing here calls it.
 */
public interface a {
}
