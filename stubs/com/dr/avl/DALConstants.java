// Stand-in for the anti-virus engine SDK, which can't be had: only the constants the app uses.
package com.dr.avl;

public class DALConstants {

    public enum AppType {
        VIRUS, IGNORED
    }
}
