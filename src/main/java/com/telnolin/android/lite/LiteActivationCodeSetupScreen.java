/*
 * Setup step where the user types or scans an activation code. A
 * TorrilixActivationCodeScreenBackend, built for the single activation email, does the sending.
 * The screen joins the QR scanner's listeners on create and leaves them on destroy. On resume it
 * prefills any code left by the link handler. OK clears that code and sends the field's content to
 * TorrilixLicenseStoreLite, and a successful send moves setup to the next activity.
 */
package com.telnolin.android.lite;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnolin.android.endconsumerappcomponents.EndConsumerAppStorage;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.ActivationCode;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.TorrilixActivationCodeStorage;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui.TorrilixActivationCodeQrCodeScanner;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui.TorrilixActivationCodeScreenBackend;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui.TorrilixActivationCodeScreenFrontend;
import com.telnolin.android.guicomponents.setup.SetupActivity;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;

import java.util.Arrays;
import java.util.HashSet;

public final class LiteActivationCodeSetupScreen extends SetupActivity
    implements TorrilixActivationCodeScreenFrontend, TorrilixActivationCodeQrCodeScanner.Listener
{
    /**
     * Field initialisers run at construction, so the activation email is read then and wrapped in
     * a one-element set.
     */
    private final TorrilixActivationCodeScreenBackend torrilixActivationCodeScreenBackend =
        new TorrilixActivationCodeScreenBackend( this,
                new HashSet<>( Arrays.asList( EndConsumerAppStorage.EMAIL_FOR_ACTIVATION.get() ) ) );

    @Override
    protected void onCreateSetupActivity( Bundle savedInstanceState )
    {
        torrilixActivationCodeScreenBackend.init();
        // The listener list is reached through static calls, so this pairs with removeListener in
        // onDestroySetupActivity to end the registration with the activity.
        TorrilixActivationCodeQrCodeScanner.addListener( this );
    }

    @Override
    protected void onResumeSetupActivity()
    {
        // A link code overwrites the field's text on every resume until onOkClicked clears it.
        String activationCode = LiteActivationCodeFromLinkHandler.getCode();
        if ( activationCode != null )
        {
            getEditTextActivationCode().setText( activationCode );
        }

        getSupportActionBar().hide();
    }

    @Override
    protected void onDestroySetupActivity()
    {
        torrilixActivationCodeScreenBackend.cleanup();
        TorrilixActivationCodeQrCodeScanner.removeListener( this );
    }

    public void onOkClicked( View view )
    {
        // Clearing first stops a later resume from refilling the field with the link code, and it
        // resets the stored intent code to empty.
        LiteActivationCodeFromLinkHandler.clearCode();

        torrilixActivationCodeScreenBackend
                .sendEnteredCode( TorrilixLicenseStoreLite.getInstance() );
    }

    @Override
    protected int getLayout()
    {
        return R.layout.torrilix_activation_code_setup_screen;
    }

    @Override
    protected void doOnSaveInstanceState( Bundle outState )
    {
        // The field's text goes to ACTIVATION_CODE_ENTERED_BY_USER rather than into outState.
        TorrilixActivationCodeStorage.ACTIVATION_CODE_ENTERED_BY_USER
                .set( ( (TextView) findViewById( R.id.editTextActivationCode ) ).getText()
                        .toString() );
    }

    @Override
    public void onCodeSuccessfullySent()
    {
        // Frontend callback for a successful send; only then does setup advance.
        SetupActivityOrder.getInstance().goToNextActivity( this );
    }

    public void onScanQrClicked( View view )
    {
        TorrilixActivationCodeQrCodeScanner.start( this );
    }

    private EditText getEditTextActivationCode()
    {
        return (EditText) findViewById( R.id.editTextActivationCode );
    }

    @Override
    public void onCorrectQrCodeScanned( ActivationCode activationCode )
    {
        // A valid scan only replaces the field's text; the user still presses OK to send it.
        getEditTextActivationCode().setText( activationCode.toString() );
    }

    @Override
    public void onIncorrectQrCodeScanned()
    {
        Toast.makeText(
                this, getString( R.string.activation_qr_code_false_text ), Toast.LENGTH_LONG )
                .show();
    }

    @Override
    public void onCameraPermissionNotAvailable()
    {
        // nothing to do
    }
}
