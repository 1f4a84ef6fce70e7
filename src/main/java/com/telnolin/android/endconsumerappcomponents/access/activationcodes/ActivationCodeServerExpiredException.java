package com.telnolin.android.endconsumerappcomponents.access.activationcodes;

/**
 * Exception thrown if the activation code server reports that the license found for the
 * provided activation code has expired.
 */
public final class ActivationCodeServerExpiredException extends ActivationCodeServerException {

    private static final long serialVersionUID = -1223151231845344349L;

    /**
     * Thrown only for server return code 400. Only this package can create it.
     */
    ActivationCodeServerExpiredException(String msg){
        super(msg);
    }

}
