/*
 * Holds the two broadcast action strings used to track SMS sending and delivery.
 */
package lvz.cwisclient.sendreceiver_sms;

/**
 * Simple Constants class
 */
public class Constants {

    /**
     * Simple constants...
     */
    public static final String SENT = "SMS_SENT";
    public static final String DELIVERED = "SMS_DELIVERED";
}
