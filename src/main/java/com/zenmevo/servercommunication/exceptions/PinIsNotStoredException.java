/*
 * Unchecked exception signalling that a PIN is not stored; it carries a fixed message, and callers
 * need not declare it.
 */
package com.zenmevo.servercommunication.exceptions;

public class PinIsNotStoredException extends RuntimeException {


    //===============================
    // Constructors
    //===============================

    public PinIsNotStoredException() {
        super("Pin is not stored.");
    }


}
