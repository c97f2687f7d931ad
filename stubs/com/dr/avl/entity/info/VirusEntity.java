// Stand-in for the anti-virus engine SDK, which can't be had: the security levels a scan reports.
package com.dr.avl.entity.info;

public class VirusEntity {

    public enum SecurityLevel {
        SAFETY, OPTIMIZABLE, RISK, DANGER
    }
}
