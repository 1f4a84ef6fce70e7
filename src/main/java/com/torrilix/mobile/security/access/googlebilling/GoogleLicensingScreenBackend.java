/*
 * Wraps in-app billing for the license upgrade screen around a single instance, created when the
 * class loads, that owns a BillingHelper and binds the billing service from its constructor.
 * Progress is reported to registered LicensingListeners by dispatching notifier objects through a
 * ListenerRegistry. The static methods that take a backend argument give other classes access to
 * private state and actions such as marking setup complete or recording the license status. Until
 * setupDone is set, purchase attempts produce an error message, and inventory queries and consumes
 * are skipped. Inventory and consume work runs on new threads after the helper's async flag is
 * set, and successful or restored licenses increase the counters in AppSettings.
 */
package com.torrilix.mobile.security.access.googlebilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.torrilix.mobile.security.TorrilixApplication;
import com.torrilix.mobile.security.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppSettings;
import unnamed.BillingHelper;
import unnamed.BillingResult;
import unnamed.BillingServiceConnection;
import unnamed.ConsumeCallback;
import unnamed.ConsumeTask;
import unnamed.ErrorNotifier;
import unnamed.InventoryCallback;
import unnamed.InventoryCallbackImpl;
import unnamed.InventoryTask;
import unnamed.LicenseKeyDecoder;
import unnamed.LicenseManager;
import unnamed.LicenseProduct;
import unnamed.LicensingListener;
import unnamed.ListenerRegistry;
import unnamed.Logger;
import unnamed.PurchaseCallback;
import unnamed.Purchase;
import unnamed.PurchaseErrorNotifier;
import unnamed.PurchaseSucceededNotifier;
import unnamed.ReadyNotifier;
import unnamed.RestoredNotifier;
import unnamed.SetupFinishedCallback;
import unnamed.UpgradeScreenRegistry;

public final class GoogleLicensingScreenBackend extends Activity
{
    /**
     * Built during class initialization; the constructor calls TorrilixApplication.getAppContext,
     * so the application's onCreate must already have run.
     */
    private final static GoogleLicensingScreenBackend instance = 
        new GoogleLicensingScreenBackend();
    
    /**
     * Set to null by onDestroy; handleActivityResult2 checks for this.
     */
    private BillingHelper billingHelper;
    
    final private ListenerRegistry listeners = new ListenerRegistry();
    final private InventoryCallback inventoryListener = 
        new InventoryCallbackImpl( this );
    final private PurchaseCallback purchaseListener = 
        new PurchaseCallback( this );
    
    /**
     * When true, launchPurchaseFlow restores the license instead of starting a purchase.
     */
    private boolean subscribed = false;
    /**
     * Null until the first status report, so that first report always triggers an access-level
     * update.
     */
    private Boolean licensed = null;
    /**
     * Set by markSetupComplete; it gates launchPurchaseFlow, queryInventory and consumeItem.
     */
    private boolean setupDone = false;
    
    /**
     * Returns false once the helper has been torn down; otherwise it passes the helper's own
     * result through.
     */
    public final boolean handleActivityResult2(int requestCode, int resultCode, Intent data) {
        Logger.debug("handleActivityResult(" + requestCode + "," + resultCode + "," + data);
    	if (billingHelper == null)
        	return false;
        
        return billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public static GoogleLicensingScreenBackend getInstance()
    {
        return instance;
    }
    
    private GoogleLicensingScreenBackend()
    {
        Logger.debug("Creating IAB helper.");
        // The key from UpgradeScreenRegistry is decoded before it reaches the helper.
        billingHelper = new BillingHelper( TorrilixApplication.getAppContext(),
                LicenseKeyDecoder.decode( UpgradeScreenRegistry.getEncodedLicenseKey() ) );
        
        // enable debug logging
        final BillingHelper helper = billingHelper;
        helper.checkNotDisposed();

        Logger.warning( "in-app billing debug output is enabled!" );
    	// Debug output is switched on for every instance, not only in debug builds.
    	helper.debugLog = true;

        Logger.debug("Starting setup.");
        final SetupFinishedCallback setupFinishedListener = 
            new SetupFinishedCallback( this );
        helper.checkNotDisposed();
       
       // Setting up the same helper twice is refused with an exception.
       if (helper.setupDone) { 
    	   throw new IllegalStateException("IAB helper is already set up.");
       }

       // Connection to IAB service
       helper.logDebug("Starting in-app billing setup.");
       // The connection carries the setup listener, so a successful bind reports through it later.
       helper.serviceConnection = new BillingServiceConnection(helper, setupFinishedListener); 

       Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
       // If no service resolves the bind intent, the listener is called at once with a failure
       // result and nothing is bound.
       if (helper.context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
           // No billing service available on this device
           if (setupFinishedListener != null) {
               setupFinishedListener.onSetupFinished(new BillingResult(3, "Billing service unavailable on device."));
           }
       }
       else {
           // BIND_AUTO_CREATE starts the service if needed; setup then continues asynchronously
           // once the connection is made.
           helper.context.bindService(serviceIntent, helper.serviceConnection, Context.BIND_AUTO_CREATE);
       }
    }

    @Override
    protected final void onDestroy()
    {
        super.onDestroy();
        
        Logger.debug("Destroying helper");
        // Teardown unbinds only when both a connection and a context exist, then drops every
        // reference the helper holds.
        if ( null != billingHelper )
        {
        	BillingHelper helper = billingHelper;
        	helper.logDebug("Disposing.");
        	helper.setupDone = false;
        	if (helper.serviceConnection != null) {
        		helper.logDebug("Unbinding from service.");
        		if (helper.context != null) helper.context.unbindService(helper.serviceConnection);
        	}
        	helper.disposed = true;
        	helper.context = null;
        	helper.serviceConnection = null;
        	helper.service = null;
        	helper.purchaseListener = null;
        	
            // After this, handleActivityResult2 returns false.
            billingHelper = null;
        }
    }

    public final void addListener( final LicensingListener listener )
    {
        assert listener != null;
        listeners.add( listener );
    }
    
    /**
     * Returns the value just assigned.
     */
    public static boolean setSubscribed( 
        final GoogleLicensingScreenBackend backend, 
        final boolean setSubscribedTo )
    {
        return backend.subscribed = setSubscribedTo;
    }
    
    public static BillingHelper billingHelperOf( final GoogleLicensingScreenBackend backend )
    {
        return backend.billingHelper;
    }
    
    public static void notifyReady( final GoogleLicensingScreenBackend backend )
    {
        backend.listeners.dispatch( new ReadyNotifier( backend ) );
    }
    
    public static void restoreLicense( final GoogleLicensingScreenBackend backend,
        final String sku )
    {
        backend.restoreLicense( sku );
    }
    
    public static void showErrorMessage( final GoogleLicensingScreenBackend backend,
        final String errorText )
    {
        backend.showErrorMessage( errorText );
    }
    
    /**
     * Has three outcomes: a subscribed user gets a restore, an unfinished setup or a busy helper
     * gets an error message, and otherwise the buy intent is launched.
     */
    public final void launchPurchaseFlow( final Activity activity, 
        final LicenseProduct sku )
    {
        Logger.info( "Buying acme product from Google" );
        
        if ( subscribed )
        {
            Logger.warning( "No need! You're subscribed to a license." );
            // Restores the license with an empty SKU instead of buying again.
            restoreLicense( "" );
        } 
        else
        {
            Logger.debug( "Launching purchase flow for license: " + sku.getSku() );
            if ( !setupDone )
            {
                Logger.error( "launchPurchaseFlow skipped: Billing helper setup " +
                    "not finished!" );
                showErrorMessage( TorrilixApplication.getAppContext().getString( 
                    R.string.licensing_error_internal_error ) );
            }
            else if ( billingHelper.asyncInProgress ) 
            {
                Logger.error( "Async operation in progress" );
                showErrorMessage( TorrilixApplication.getAppContext().getString( 
                    R.string.licensing_error_google_cannot_connect ) );
            }
            else
            {
            	final BillingHelper helper = billingHelper;
       	        final String sku2 = sku.getSku();
       	        final String itemType = sku.getItemType();
       	        final PurchaseCallback listener = purchaseListener;
       	        
           		helper.checkNotDisposed();
           		helper.checkSetupDone("launchPurchaseFlow");
           		// Marks the helper busy; each error exit below calls flagEndAsync before
           		// reporting, while a successful launch leaves the flag set because the purchase is
           		// still pending.
           		helper.flagStartAsync("launchPurchaseFlow");

           		// A subscription product fails here, without contacting the service, when the
           		// helper reports subscriptions unsupported.
           		if (itemType.equals("subs") && !helper.subscriptionsSupported) {
           			final BillingResult result = new BillingResult(-1009, 
           					"Subscriptions are not available.");
           			helper.flagEndAsync();
           			if (listener != null) listener.onPurchaseFinished(result, null);
           			return;
           		}

           		try {
           			helper.logDebug("Constructing buy intent for " + sku2 + ", item type: " + itemType);
           			// The developer payload passed here is the only value that
           			// verifyPurchasePayload accepts.
           			final Bundle buyIntentBundle = helper.service.getBuyIntent(3, helper.context.getPackageName(), 
           					sku2, itemType, "");
           			final int response = helper.getResponseCode(buyIntentBundle);
           			// Any nonzero response is treated as failure and reported to the listener with
           			// a null purchase.
           			if (response != 0) {
           				helper.logError("Unable to buy item, Error response: " + BillingHelper.getResponseDescription(response));
           				helper.flagEndAsync();
           				final BillingResult result = new BillingResult(response, "Unable to buy item");
           				if (listener != null) listener.onPurchaseFinished(result, null);
           				return;
           			}

           			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
           			helper.logDebug("Launching buy intent for " + sku2 + ". Request code: 10001");
           			// The same request code is stored on the helper and passed to
           			// startIntentSenderForResult, so the returned result can be matched.
           			helper.requestCode = 10001;
           			helper.purchaseListener = listener;
           			helper.purchasingItemType = itemType;
           			activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
           					10001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
           					Integer.valueOf(0));
           		}
           		catch (IntentSender.SendIntentException e) {
           			helper.logError("SendIntentException while launching purchase flow for sku " + sku2);
           			e.printStackTrace();
           			helper.flagEndAsync();
           			final BillingResult result = new BillingResult(-1004, "Failed to send intent.");
           			if (listener != null) listener.onPurchaseFinished(result, null);
           		} catch (RemoteException e) {
           			helper.logError("RemoteException while launching purchase flow for sku " + sku2);
           			e.printStackTrace();
           			helper.flagEndAsync();
           			BillingResult result = new BillingResult(-1001, "Remote exception while starting purchase flow");
           			if (listener != null) listener.onPurchaseFinished(result, null);
           		}
            }
        }
    }
    
    /**
     * Adds one to both counters, so for example purchase 2 and license 1 become 3 and 2, then sets
     * the licensed flag and notifies listeners with the given SKU. Unlike onPurchaseSucceeded, it
     * does not touch the cached status.
     */
    private void restoreLicense( final String sku )
    {
        Logger.info( "License restored" );
        AppSettings.getInstance().setPurchaseCounter( AppSettings.getInstance().getPurchaseCounter() + 1 );
        AppSettings.getInstance().setLicenseCounter( AppSettings.getInstance().getLicenseCounter() + 1 );
        AppSettings.getInstance().setLicensed( true );
        listeners.dispatch( new RestoredNotifier( this, sku ) );
    }
    
    private void showErrorMessage( final String errorText )
    {
        listeners.dispatch( new ErrorNotifier( this,  errorText ) );
    }
    
    /**
     * Updates the access level only on the first report or on a change: null to true updates, true
     * to true is skipped, and true to false updates.
     */
    private void setLicenseStatus( final boolean licensed )
    {
        if ( null == this.licensed || this.licensed.booleanValue() != licensed )
        {
            // Runs before the cache is written, so if updateAccessLevel throws, the cache keeps
            // its old value and the next call tries again.
            LicenseManager.getInstance().updateAccessLevel();
            this.licensed = Boolean.valueOf( licensed );
        }
    }
    
    /**
     * Marks setup as finished, which allows purchases, inventory queries and consumes to proceed;
     * it returns true.
     */
    public static boolean markSetupComplete( final GoogleLicensingScreenBackend backend,
        final boolean success )
    {
        backend.setupDone = true;
        return true;
    }
    
    /**
     * Records the purchase like restoreLicense, and also refreshes the cached status and access
     * level before notifying listeners.
     */
    public static void onPurchaseSucceeded( final GoogleLicensingScreenBackend backend )
    {
        Logger.info( "Purchase succeeded" );
        AppSettings.getInstance().setPurchaseCounter( AppSettings.getInstance().getPurchaseCounter() + 1 );
        AppSettings.getInstance().setLicenseCounter( AppSettings.getInstance().getLicenseCounter() + 1 );
        AppSettings.getInstance().setLicensed( true );
        backend.setLicenseStatus( true );
        backend.listeners.dispatch( new PurchaseSucceededNotifier( backend ) );
    }
    
    public static void notifyPurchaseError( 
        final GoogleLicensingScreenBackend backend,
        final String errorText )
    {
        backend.listeners.dispatch( new PurchaseErrorNotifier( backend, errorText ) );
    }
    
    /**
     * Returns false for a null purchase, a null payload or any payload other than the one used at
     * launch; only a match gives true.
     */
    public static boolean verifyPurchasePayload( 
        final GoogleLicensingScreenBackend backend, final Purchase p )
    {
        boolean verifyWorked = false;
        if ( p == null )
            Logger.error( "Purchase null!" );
        else
        {
            final String payload = p.developerPayload;
            
            if ( payload == null )
                Logger.error( "payload null!" );
            else
            {
                // Purchases are launched with an empty developer payload
                if ( payload.equals( "" ) )
                {
                    verifyWorked = true;
                }
                else
                {
                    Logger.warning( "Purchase payload does not match" );
                }
            }
        }

        return verifyWorked;
    }
    
    public static void setLicenseStatus( 
        final GoogleLicensingScreenBackend backend, final boolean licensed )
    {
        backend.setLicenseStatus( licensed );
    }

    public final void removeListener( final LicensingListener listener )
    {
        assert listener != null;
        listeners.remove( listener );
    }
    
    /**
     * Synchronized on the instance; the async flag is set before the worker thread starts, and any
     * IllegalStateException from these checks is logged and the query dropped.
     */
    public final synchronized void queryInventory() 
    {
        Logger.debug( "Querying inventory." );
        
        if ( !setupDone )
        {
            Logger.warning( "Querying inventory skipped: setup not finished." );
        }
        else {
        	try {
        		  billingHelper.checkNotDisposed();
        		  billingHelper.checkSetupDone("queryInventory");
        		  billingHelper.flagStartAsync("refresh inventory");
        		  new Thread(new InventoryTask(billingHelper, true, null, inventoryListener)).start();
        	}
        	catch (IllegalStateException e) {
        		Logger.exception("Query inventory", e);
        	}
        }
    }
    
    public final BillingHelper getBillingHelper()
    {
        return billingHelper;
    }
    
    /**
     * p must not be null, because its sku is read before any check; the single purchase is wrapped
     * in a list for ConsumeTask.
     */
    public final void consumeItem( final Purchase p, 
        final ConsumeCallback listener )
    {
        Logger.error( "Consuming item: " + p.sku );
        
        if ( !setupDone )
        {
            Logger.warning( "Consume item skipped: setup not finished." );
        }
        else
        {
        	try {
        		final BillingHelper helper = billingHelper;
        		helper.checkNotDisposed();
        		helper.checkSetupDone("consume");
        		final List<Purchase> consumeMe = new ArrayList<Purchase>();
        		consumeMe.add(p);
        		// The helper is marked busy before the consume thread starts, as in
        		// queryInventory.
        		helper.flagStartAsync("consume");
        		new Thread(new ConsumeTask( helper, consumeMe, listener, null)).start();
        	}
        	catch (IllegalStateException e) {
        		Logger.exception("Consume item.", e);
        	}
        }
    }
}
