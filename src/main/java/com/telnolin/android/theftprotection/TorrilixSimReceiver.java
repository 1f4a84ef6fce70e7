/*
 * Receives SIM-related broadcasts and forwards each intent's action to TorrilixSimChangeDetector
 * on the handler stored by setHandler, which TorrilixSimChangeDetector.initialize supplies. Until
 * that happens, onReceive logs and throws.
 */
package com.telnolin.android.theftprotection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.telnolin.android.internal.utils.Log;

/** Handles broadcasted intents related to SIM card. */
public final class TorrilixSimReceiver extends BroadcastReceiver
{
	// Synchronize operations on staticHandler by using this lock
	private final static Object LOCK = new Object();

    /**
     * Static so that every receiver instance the system creates shares it; null until setHandler
     * runs.
     */
    private static Handler staticHandler;
	
	static void setHandler(final Handler handler)
	{
		synchronized(LOCK)
		{
			staticHandler = handler;
		}
	}

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
    	synchronized(LOCK)
    	{
    		if(null == staticHandler)
    		{
    			Log.e("No handler set. Guess: did you forget to call TorrilixSimChangeDetector.initialize in the onCreate "
    					+ "method of your Application subclass?");
    			throw new TorrilixSimChangeDetectorNotInitializedException();
    		}
    		// Posting runs the SIM check and its listener callbacks on the handler's thread, not
    		// in onReceive itself.
    		staticHandler.post(new Runnable()
    		{
				@Override
				public void run()
				{
					TorrilixSimChangeDetector.onBroadcastReceiverAction(intent.getAction());
				}
    		});
    	}
   }
}
