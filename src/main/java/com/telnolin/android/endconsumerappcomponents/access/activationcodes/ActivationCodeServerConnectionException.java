package com.telnolin.android.endconsumerappcomponents.access.activationcodes;

/**
 * Exception thrown when the communication with the TORRILIX activation code server fails.
 */
public final class ActivationCodeServerConnectionException extends ActivationCodeServerException {

    private static final long serialVersionUID = 8637089399947174733L;

    /**
     * Used for I/O errors, a missing status line or an HTTP status other than 200.
     */
    ActivationCodeServerConnectionException(String msg){
        super(msg);
    }

}
