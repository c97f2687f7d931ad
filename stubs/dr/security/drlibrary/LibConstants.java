// Stand-in for the analytics library, which can't be had: the result-page item names it reports.
package dr.security.drlibrary;

public class LibConstants {

    public enum AnalyseScanResultEnum {
        NONE, REAL_TIME_PROTECTION, TORJAN, PERMISSION, BROWSING, SEARCH, CLIP, JUNK, USAGE,
        APP_LOCK_GUIDE, APP_LOCK_USAGE, VULNERABILITY
    }
}
