package com.telnolin.android.endconsumerappcomponents.access.activationcodes;

/**
 * Exception thrown if the activation code server's response cannot be parsed.
 */
public final class ActivationCodeServerParsingException extends ActivationCodeServerException {

    private static final long serialVersionUID = -356835195398609567L;

    /**
     * Thrown when the response is not parseable XML or lacks the expected element.
     */
    ActivationCodeServerParsingException(String msg){
        super(msg);
    }

}
