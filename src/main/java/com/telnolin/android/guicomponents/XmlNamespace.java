/*
 * Holds the res-auto namespace URI used to read custom view attributes.
 */
package com.telnolin.android.guicomponents;

public final class XmlNamespace {
	
	public static final String AUTOMATIC = "http://schemas.android.com/apk/res-auto";

	private XmlNamespace() {
	}
}
