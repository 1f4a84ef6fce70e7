/*
 * Callback the backend invokes after a successful import or after a delete.
 */
package com.telnolin.android.ikaruslicensing;

public interface TorrilixLicenseStoreListener {

	void onTorrilixLicenseChanged();

}
