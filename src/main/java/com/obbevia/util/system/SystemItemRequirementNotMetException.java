package com.obbevia.util.system;

/**
 * An Exception thrown when a system item does not meet the requirements for our platform.
 */
public class SystemItemRequirementNotMetException extends Exception {

    /**
     * Constructs a SystemItemRequirementNotMetException with a message.
     *
     * @param message the detail message
     */
    public SystemItemRequirementNotMetException(String message) {
        // The message is the only detail carried. No cause is attached.
        super(message);
    }
}
