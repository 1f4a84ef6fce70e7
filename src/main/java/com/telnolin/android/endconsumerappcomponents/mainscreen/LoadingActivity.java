/*
 * Entry activity that initializes the application and then routes the user. It goes straight to
 * MainScreen when setup and initialization are both complete, and to the first setup activity when
 * setup is incomplete. If setup is done but initialization is not, it goes to MainScreen once a
 * listener reports that initialization has finished. onCreate can also forward a requested screen
 * or a notification click target to MainScreen before onResume does the normal routing.
 */
package com.telnolin.android.endconsumerappcomponents.mainscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.InitialisationStorage;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;

public class LoadingActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		((TorrilixApplication)getApplication()).initializeApp(this);
		// A missing extra yields 0, which the check below treats as no requested screen.
		Integer screenToLoad = getIntent().getIntExtra("torrilixScreenToLoad", 0);
		String action = getIntent().getStringExtra("action");
		// Forwarding a requested screen needs completed setup, completed initialization and SDK
		// level 25 or higher; otherwise the empty branch falls through.
		if (!EndConsumerGuiStorage.SETUP_COMPLETED.get() || !InitialisationStorage.INIT_COMPLETED.get() || Build.VERSION.SDK_INT < 25)
			// Nothing to redirect here; onResume decides which screen to show.
			;
		else if (screenToLoad > 0 && TorrilixMalwareDetection.isReadyToScan())
		{
			Intent intent = new Intent(this, MainScreen.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.putExtra("torrilixScreenToLoad", screenToLoad);
			intent.putExtra("action", action);
			startActivity(intent);
			finish();
		}
		// When the key is present, the incoming intent itself, with all its extras, is re-targeted
		// at MainScreen instead of building a fresh one.
		if (InitialisationStorage.INIT_COMPLETED.get() && EndConsumerGuiStorage.SETUP_COMPLETED.get() && getIntent().getExtras() != null &&
				getIntent().getExtras().containsKey("LoadingActivity.intentStartNotificationWithClickTarget"))
		{
			redirectIntentIntoMainScreen();
		}

		super.onCreate(savedInstanceState);
	}

	private void redirectIntentIntoMainScreen()
	{
		Intent intent = getIntent();
		intent.setClass(this, MainScreen.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume()
	{
		// Loops until SetupActivityOrder reports it is initialized, so the routing below only runs
		// against an initialized setup order.
		while (!SetupActivityOrder.getInstance().isInitialized())
		{
			// Wait
		}

		if (EndConsumerGuiStorage.SETUP_COMPLETED.get() && InitialisationStorage.INIT_COMPLETED.get())
			// Setup and init ready -> main screen
			startMainScreen(this);
		else if (EndConsumerGuiStorage.SETUP_COMPLETED.get() && !InitialisationStorage.INIT_COMPLETED.get())
		{
			// Wait while init
			final LoadingActivity activity = this;
			// The listener captures this activity. Once main initialization finishes, it opens
			// MainScreen or restarts setup, depending on the setup flag at that moment.
			SetupActivityOrder.getInstance().addListener(new SetupActivityOrder.Listener()
			{
				@Override
				public void onSetupFinished() {}

				@Override
				public void onAllPoliciesAccepted() {}

				@Override
				public void onMainInitializedFinished()
				{
					if (EndConsumerGuiStorage.SETUP_COMPLETED.get())
						// Main initialized -> main screen
						startMainScreen(activity);
					else
						SetupActivityOrder.getInstance().goToFirstActivity(activity);
				}
			});
		}
		else if (!EndConsumerGuiStorage.SETUP_COMPLETED.get())
			// Set up not completed -> start setup
			SetupActivityOrder.getInstance().goToFirstActivity(this);

		super.onResume();
	}

	private void startMainScreen(Activity activity)
	{
		Intent mainScreenIntent = new Intent(activity, MainScreen.class);
		startActivity(mainScreenIntent);
		finish();
	}
}
