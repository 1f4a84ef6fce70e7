/*
 * Activity that shows a found infection by delegating to InfectionFoundScreenImplementation, given
 * the app title, logo, go-to-app text and MainScreen as the target. Until setup and initialisation
 * are both complete it forwards to LoadingActivity and closes itself instead.
 */
package com.telnolin.android.endconsumerappcomponents.scanner.infections;

import android.content.Intent;
import android.os.Bundle;

import com.telnolin.android.commonappcomponents.InitialisationStorage;
import com.telnolin.android.commonappcomponents.MiscellaneousCompanySpecificUserInterfaceStrings;
import com.telnolin.android.endconsumerappcomponents.mainscreen.LoadingActivity;
import com.telnolin.android.endconsumerappcomponents.mainscreen.MainScreen;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.TorrilixActivity;
import com.telnolin.android.guicomponents.InfectionFoundScreenImplementation;
import com.telnolin.android.internal.utils.Log;

public final class InfectionFoundScreen extends TorrilixActivity {

	private InfectionFoundScreenImplementation implementation;

	@Override
	protected void doOnCreate(final Bundle savedInstanceState) {
		if(!EndConsumerGuiStorage.SETUP_COMPLETED.get() || !InitialisationStorage.INIT_COMPLETED.get()) {
			// if the app isn't ready yet, redirect the user to the LoadingActivity
			Log.i("infection found doesnt ready");
			final Intent mIntent = new Intent(this, LoadingActivity.class);
			startActivity(mIntent);
			// Finishing removes this screen from the back stack; implementation stays null on this
			// path.
			finish();
		} else {
			implementation = new InfectionFoundScreenImplementation(
					this,
					MainScreen.class,
					MiscellaneousCompanySpecificUserInterfaceStrings.get().getInfectionFoundGoToApp(),
					MiscellaneousCompanySpecificUserInterfaceStrings.get().getAppTitle(),
					MiscellaneousCompanySpecificUserInterfaceStrings.get().getAppLogoId());
			implementation.onActivityCreate();
			// The action bar is set from the implementation only after onActivityCreate has run.
			setActionBarIcon(implementation.getAppLogoId());
			this.setActionBarTitle(implementation.getAppTitle());
		}
	}
	@Override
	protected void doOnDestroy() {
		// Null when doOnCreate redirected to LoadingActivity.
		if(implementation != null) {
			implementation.onActivityDestroy();
		}
	}
	@Override
	protected int getLayout() {
		return InfectionFoundScreenImplementation.getLayout();
	}

}
