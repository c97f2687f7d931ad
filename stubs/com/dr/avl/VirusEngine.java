// Stand-in for the anti-virus engine SDK, which can't be had: it flags the files that hold the
// standard EICAR anti-virus test string, which is what a real engine reports for them too.
package com.dr.avl;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class VirusEngine {

    private static final String EICAR =
            "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    public static boolean isInfected(String path) {
        try {
            return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.ISO_8859_1).contains(EICAR);
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }
}
