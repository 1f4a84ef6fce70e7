package com.telnolin.android.endconsumerappcomponents.access.activationcodes;

/**
 * Exception thrown if the activation code server reports that a provided external activation
 * code has already been used.
 */
public final class ActivationCodeServerExtCodeAlreadyUsed extends ActivationCodeServerException {

    private static final long serialVersionUID = -5109843059963143022L;

    /**
     * Thrown only for server return code 170. Only this package can create it.
     */
    ActivationCodeServerExtCodeAlreadyUsed(String msg){
        super(msg);
    }

}
