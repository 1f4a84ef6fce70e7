/*
 * Setup step that shows the EULA text and moves the setup order on to its next activity when the
 * accept button is clicked. onCreateSetupActivity is final, so subclasses keep this wiring.
 */
package com.telnolin.android.endconsumerappcomponents.eula;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.setup.SetupActivity;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;

/**
 * Abstract superclass for a setup activity that shows the EULA and lets the user accept it.
 */
public abstract class EulaScreen extends SetupActivity
{
	@Override
	protected final void onCreateSetupActivity(Bundle savedInstanceState)
	{
		((TextView)findViewById(R.id.textViewLicense)).setText(R.string.eula);

		Button acceptButton = (Button)findViewById(R.id.acceptButton);
		// A layout without an accept button is tolerated, and the screen then only shows the
		// license text.
		if (acceptButton != null)
		{
			acceptButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onAcceptClicked();
				}
			});
		}
	}

	private void onAcceptClicked()
	{
		SetupActivityOrder.getInstance().goToNextActivity(this);
	}
}
