/*
 * Base for sub-menu fragments: opening a sub-menu sets the title, shows the action bar icon only
 * while the main screen has an active fragment, and refreshes content. updateSafetyHeader turns
 * the level from getSafetyInfo into header visibility, icon and text colour, and does nothing when
 * the status or the header view is missing.
 */
package com.telnolin.android.endconsumergui.mainscreen;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.telnolin.android.standardgui.TorrilixFragmentHeader;

import unnamed.SafetyLevel;
import unnamed.SafetyStatus;
import unnamed.ResourceIds;

public abstract class TorrilixSubMenuFragment
	extends TorrilixFragment
{
	abstract protected void refreshContent();

    protected final void openSubMenu(int background, String subMenuTitle)
    {
	    setTitleText(subMenuTitle);

	    // mainScreen is set in onStart, so this call needs the fragment to be started.
	    boolean showHomeBtn = mainScreen.hasActiveFragment();

	    mainScreen.setActionBarIconVisible(showHomeBtn);
		refreshContent();
	}

	protected final void setTitleRes( int background, int stringResId )
	{
		// Resolves the string resource, then follows the same path as openSubMenu.
		final String prefsSubTitle = getString(stringResId);
		openSubMenu( background, prefsSubTitle );
	}

	@Override
    public void onInit()
    {
	}

    protected final void updateSafetyHeader()
    {
        SafetyStatus safetyStatus = getSafetyInfo();
        final TorrilixFragmentHeader header = (TorrilixFragmentHeader) findViewById(ResourceIds.fragmentHeader);

        if (safetyStatus != null && header != null)
        {
            // Example: PARTIALLY_SAFE shows the status with orange icon and colour; SAFE hides it,
            // though icon and colour are still set to green.
            boolean safetyStatusVisible = safetyStatus.level != SafetyLevel.SAFE;
            header.showSafetyStatus(safetyStatusVisible);

            Resources res = getResources();

            // Icon and colour take their levels from separate calls to getSafetyInfo, not from
            // safetyStatus.
            SafetyStatus iconStatus = getSafetyInfo();
            // Any level other than NOT_SAFE and PARTIALLY_SAFE, SAFE included, falls through to
            // green.
            final Drawable icon = iconStatus.level == SafetyLevel.NOT_SAFE ?
                    res.getDrawable(ResourceIds.warning_red) :
                    iconStatus.level == SafetyLevel.PARTIALLY_SAFE ?
                            res.getDrawable(ResourceIds.warning_orange) :
                            res.getDrawable(ResourceIds.warning_green);
            header.setSafetyStatusIcon(icon);

            final String desc = safetyStatus.description;
            header.setSafetyStatusDescription(desc);

            SafetyStatus colorStatus = getSafetyInfo();
            final int colorRes = colorStatus.level == SafetyLevel.NOT_SAFE ?
                    ResourceIds.progressBarRed:
                    colorStatus.level == SafetyLevel.PARTIALLY_SAFE ?
                            ResourceIds.progressBarOrange : ResourceIds.progressBarGreen;
            header.setSafetyStatusDescriptionColor(colorRes);
        }
    }

    protected abstract SafetyStatus getSafetyInfo();
}
