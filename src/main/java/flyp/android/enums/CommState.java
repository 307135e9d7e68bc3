package flyp.android.enums;

/**
 * Lifecycle state of one communication item; FAILED is shared by retrieval and sending.
 */
public enum CommState {
    EMPTY, //default empty state
    RETRIEVING, //retrieving from network
    LOADED, //loaded from network
    SENDING, //from outbound events only, sending to network
    SENT, //from outbound events only, successfully sent to network
    FAILED //failed to retrieve from, failed to send to network
}
