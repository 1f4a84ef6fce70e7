/*
 * Holds what a safety status display needs: title, info line, button text, safety level, click
 * listener and target screen class. The values are set only in the constructor and read back
 * through getters. None is checked, so any may be null.
 */
package com.telnolin.android.guicomponents.mainscreen;

import android.view.View;

import com.telnolin.android.commonappcomponents.safetystatus.SafetyLevel;

public final class SafetyStatus {

	private String statusTitle;
	
	private String buttonText;
	
	private String infoLine;
	
	private SafetyLevel safetyLevel;
	
	private View.OnClickListener clickListener;
	
	private Class <? extends TorrilixFragment> targetScreen;

	/**
	 * Parameter order differs from field order: infoLine comes second and buttonText third, so
	 * swapping them at a call site still compiles.
	 */
	public SafetyStatus(String statusTitle, String infoLine, 
					 String buttonText, SafetyLevel safetyLevel, 
					 View.OnClickListener clickListener,
					 final Class <? extends TorrilixFragment> targetScreen) {
		super();
		this.statusTitle = statusTitle;
		this.buttonText = buttonText;
		this.infoLine = infoLine;
		this.safetyLevel = safetyLevel;
		this.clickListener = clickListener;
		this.targetScreen = targetScreen;
	}

	public String getStatusTitle() {
		return statusTitle;
	}
	
	public String getButtonText() {
		return buttonText;
	}

	public String getInfoLine() {
		return infoLine;
	}

	
	public SafetyLevel getSafetyLevel() {
		return safetyLevel;
	}
	
	public View.OnClickListener getClickListener() {
		return clickListener;
	}
	
	public Class <? extends TorrilixFragment> getTargetScreen() {
		return targetScreen;
	}

	
}
