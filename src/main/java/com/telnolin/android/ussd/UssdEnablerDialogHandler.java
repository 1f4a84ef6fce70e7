package com.telnolin.android.ussd;

/**
 * Use this to inform about results of the {@link UssdBlockEnabler}.
 */
public abstract class UssdEnablerDialogHandler {

    /**
     * Shared by all handler instances. The first instance to receive onPause afterwards claims it.
     */
    private static boolean ussdEnablerIsEnabling;

    /**
     * Per instance, so only the instance that was paused by the enabler reports the result.
     */
    private boolean onPauseCalledFromUssdEnabler;

    /**
     * You are not allowed to override this method. If you want something in this method to be executed, call this i.e. in
     * {@link android.app.Activity#onPause()}.
     */
    public final void onPause() {
        // Clearing the flag here prevents another handler from also reporting the same activation.
        if (ussdEnablerIsEnabling) {
            setUssdEnablerIsEnabling(false);
            onPauseCalledFromUssdEnabler = true;
        }
    }

    /**
     * You are not allowed to override this method. If you want something in this method to be executed, call this i.e. in
     * {@link android.app.Activity#onResume()}.
     */
    public final void onResume() {
        if (onPauseCalledFromUssdEnabler) {
            onPauseCalledFromUssdEnabler = false;
            // Requires UssdBlockEnabler.initialize to have run, because isActivated uses its
            // stored context.
            handleUssdDialogResult(UssdBlockEnabler.isActivated());
        }
    }

    /**
     * This method can display a dialog for example and optionally call the
     * {@link UssdBlockEnabler#activate()} method in its own dialog handler.
     *
     * @param activationSuccessful whether the USSD protection was successfully activated or not
     */
    protected abstract void handleUssdDialogResult(final boolean activationSuccessful);

    static void informThatUssdEnablerIsEnabling() {
        ussdEnablerIsEnabling = true;
    }

    private static synchronized void setUssdEnablerIsEnabling(final boolean ussdEnablerIsEnabling) {
        UssdEnablerDialogHandler.ussdEnablerIsEnabling = ussdEnablerIsEnabling;
    }

}
