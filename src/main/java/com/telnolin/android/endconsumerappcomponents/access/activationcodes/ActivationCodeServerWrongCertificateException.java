package com.telnolin.android.endconsumerappcomponents.access.activationcodes;

/**
 * Exception for a connection to the activation code server that cannot be established due to
 * an SSL certificate that is not a valid TORRILIX certificate.
 */
public class ActivationCodeServerWrongCertificateException extends ActivationCodeServerException {

    private static final long serialVersionUID = 8637089399947174732L;

    /**
     * The class is not final and the constructor is protected, so subclasses can create it outside
     * this package.
     */
    protected ActivationCodeServerWrongCertificateException(String msg) {
        super(msg);
    }
}
