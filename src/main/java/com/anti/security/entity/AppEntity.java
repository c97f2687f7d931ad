/*
 * The two scan kinds that ScanManager.scan chooses between.
 */
package com.anti.security.entity;

public class AppEntity {

    public enum ProcessType {
        SECURITY_SCAN, DEEP_SCAN
    }
}
