package com.uzmap.pkg.uzcore.uzmodule.b;

/**
 * Stand-in for the uzmap engine's container event type; nothing here calls it.
 */
public class p {
}
