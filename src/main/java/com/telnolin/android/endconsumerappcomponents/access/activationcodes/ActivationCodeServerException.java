package com.telnolin.android.endconsumerappcomponents.access.activationcodes;

/**
 * Thrown if the communication with the activation code server fails or the server returns an
 * error during the licensing process.
 */
public abstract class ActivationCodeServerException extends ActivationCodeException {

    private static final long serialVersionUID = 3305766700221670231L;

    /**
     * Common base for every server-related failure, so callers can catch all of them at once.
     */
    protected ActivationCodeServerException(String msg){
        super(msg);
    }

}
