package com.telnolin.android.endconsumerappcomponents.access.activationcodes;

/**
 * Base class for the exceptions that may get thrown during the licensing process.
 * The exception class hierarchy model is based on the return codes of the TORRILIX activation code
 * server.
 */
public abstract class ActivationCodeException extends Exception {

    private static final long serialVersionUID = -366844702082224438L;

    /**
     * Only subclasses can create it. The given message is returned by getMessage.
     */
    protected ActivationCodeException(String msg){
        super(msg);
    }

}
