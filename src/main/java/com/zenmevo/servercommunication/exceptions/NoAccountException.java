/*
 * Checked exception with a fixed "no account found" message, which callers must declare or catch.
 */
package com.zenmevo.servercommunication.exceptions;

public class NoAccountException extends Exception {



    public NoAccountException() {
        super("no account found");
    }


}
