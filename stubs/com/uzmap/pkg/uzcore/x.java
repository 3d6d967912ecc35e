package com.uzmap.pkg.uzcore;

/**
 * Stand-in for the uzmap engine's script event type; nothing here calls it.
 */
public class x {
}
