/*
 * Holds string constants: ProcessType and ProcessTypeSource are intent extra keys, and
 * fromScanResultUsageCard is one value for the source extra.
 */
package com.anti.security.constant;

public class Constant {

    /**
     * Intent extra keys shared by the scan pages.
     */
    public static class ProcessKey {
        public static final String ProcessType = "ProcessType";
        public static final String ProcessTypeSource = "ProcessTypeSource";

        public static class ProcessTypeFromSource {
            public static final String fromScanResultUsageCard = "fromScanResultUsageCard";
        }
    }
}
