// Stand-in for StarIOPortException of the Star Micronics StarIO printer SDK
// (com.starmicronics.stario), written for this project from the calls its code makes; not the
// SDK's code. A checked exception for a port that fails.
package com.starmicronics.stario;

public class StarIOPortException extends Exception {

    public StarIOPortException(String message, Throwable cause) {
        super(message, cause);
    }
}
