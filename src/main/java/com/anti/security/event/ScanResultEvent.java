/*
 * Empty event classes posted on EventBus. Only the class tells subscribers what happened.
 */
package com.anti.security.event;

public class ScanResultEvent {

    /** Closes the safe page that is open. */
    public static class HideSafeResultActivity {
    }

    /** The scan results changed. */
    public static class HandleDatas {
    }
}
