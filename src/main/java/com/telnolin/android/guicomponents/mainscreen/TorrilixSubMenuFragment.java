/*
 * Base for sub-menu screens that set the action bar title from a string resource and show a safety
 * status in a header view. Subclasses override getFeatureStatus and updateDynamicContents. With
 * the default null status, udpateSyfetyStatus does nothing.
 */
package com.telnolin.android.guicomponents.mainscreen;

import com.telnolin.android.commonappcomponents.safetystatus.FeatureStatus;
import com.telnolin.android.commonappcomponents.safetystatus.SafetyLevel;
import com.telnolin.android.guicomponents.TorrilixFragmentHeader;
import com.telnolin.android.guicomponents.R;

public abstract class TorrilixSubMenuFragment extends TorrilixFragment {

	@Override
    protected void init() {
    }

    protected void updateDynamicContents() {
	}

	/**
	 * Must run after onStart, because setFragmentTitle uses the main screen stored there.
	 */
	protected void setFragmentData(final int fragmentTitleStringId) {
		setFragmentTitle(getString(fragmentTitleStringId));
		updateDynamicContents();
	}

	private TorrilixFragmentHeader getFragmentHeader() {
	    return (TorrilixFragmentHeader) findViewById(R.id.fragmentHeader);
	}

	/**
	 * Any level other than NOT_SAFE and PARTIALLY_SAFE, including SAFE, maps to green;
	 * getSafetyLevelColor follows the same three cases.
	 */
	private int getSafetyLevelIcon() {
		FeatureStatus status = getFeatureStatus();
	    if (status.getSafetyLevel() == SafetyLevel.NOT_SAFE) {
	    	return R.drawable.warning_red;
	    } else if (status.getSafetyLevel() == SafetyLevel.PARTIALLY_SAFE) {
	    	return R.drawable.warning_orange;
	    } else {
	    	return R.drawable.warning_green;
	    }
	}

	private int getSafetyLevelColor() {
		FeatureStatus status = getFeatureStatus();
	    if (status.getSafetyLevel() == SafetyLevel.NOT_SAFE) {
	    	return R.color.ik_red;
	    } else if (status.getSafetyLevel() == SafetyLevel.PARTIALLY_SAFE) {
	    	return R.color.ik_orange;
	    } else {
	    	return R.color.ik_green;
	    }
	}

	protected void udpateSyfetyStatus() {
		FeatureStatus status = getFeatureStatus();
		TorrilixFragmentHeader header = getFragmentHeader();

		if (status != null && header != null) {
			// Shown only for a level other than SAFE with a non-empty description. Icon, text and
			// colour resource id are set in every case anyway.
			final boolean showSafetyStatus = status.getSafetyLevel() != SafetyLevel.SAFE && !status.getDescription().isEmpty();
			header.showSafetyStatus(showSafetyStatus);
			header.setSafetyStatusIcon(getResources().getDrawable(getSafetyLevelIcon()));
			header.setSafetyStatusDescription(status.getDescription());
			header.setSafetyStatusDescriptionColor(getSafetyLevelColor());
		}
	}

	protected FeatureStatus getFeatureStatus() {
		return null;
	}

}
