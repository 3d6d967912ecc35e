package com.uzmap.pkg.uzkit;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the uzmap engine's utility class: a stream on a file path.
 */
public class UZUtility {
    public static InputStream guessInputStream(String path) throws IOException {
        return new FileInputStream(path);
    }
}
