package com.telnolin.android.endconsumerappcomponents.access.activationcodes;

/**
 * Exception thrown if the activation code server reports an internal error or an unknown
 * return code.
 */
public final class ActivationCodeServerInternalErrorException extends ActivationCodeServerException {

    private static final long serialVersionUID = -6625695351525581221L;

    /**
     * Thrown for server return codes 200, 250 and 450, and for any unknown code.
     */
    ActivationCodeServerInternalErrorException(String msg){
        super(msg);
    }

}
