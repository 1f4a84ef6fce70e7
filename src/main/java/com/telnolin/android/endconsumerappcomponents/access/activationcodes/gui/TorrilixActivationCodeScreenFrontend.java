package com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui;

import com.telnolin.android.guicomponents.TorrilixActivityOrFragment;

/**
 * Frontend of an activation code screen such as an
 * {@link TorrilixActivationCodeLaterScreen} as seen from its
 * {@link TorrilixActivationCodeScreenBackend}.
 */
public interface TorrilixActivationCodeScreenFrontend extends TorrilixActivityOrFragment{
    /**
     * Called by the {@link TorrilixActivationCodeScreenBackend}.
     */
    public void onCodeSuccessfullySent();
}
