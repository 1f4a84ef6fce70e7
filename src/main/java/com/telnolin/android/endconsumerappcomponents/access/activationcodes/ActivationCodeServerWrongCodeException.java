package com.telnolin.android.endconsumerappcomponents.access.activationcodes;

/**
 * Exception thrown if the activation code server reports wrong parameters, an invalid or
 * expired activation code, or that no license was found.
 */
public final class ActivationCodeServerWrongCodeException extends ActivationCodeServerException {

    private static final long serialVersionUID = -5109843059963143022L;

    ActivationCodeServerWrongCodeException(String msg){
        super(msg);
    }

}
