package flyp.android.enums;

/**
 * An enum that outlines the operation to be performed on a given persona or contact when given to an operational activity
 */
public enum Operation {
    /**
     * Sent in intent extras as the constant's name, so renaming a constant changes the string the
     * receiving activity gets.
     */
    NONE,               //default case
    READ,               //used when activity was launched for read only i.e. view functionality
    WRITE,              //used when activity was not launched for read only
    CREATE_OR_UPDATE,
    DELETE,
    DIAL,
    TEXT,
    ADD_TO_CONTACT
}
