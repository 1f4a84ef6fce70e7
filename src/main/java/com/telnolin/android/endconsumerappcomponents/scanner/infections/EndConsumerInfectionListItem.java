/*
 * Base list entry for one detected infection that adds an upload path to InfectionListItem, with
 * ignoring allowed. Subclasses supply the license store and the ticket category, and may replace
 * the upload by overriding hasCustomUpload and performCustomUpload. An upload click either zips
 * the infection and hands it to the custom hook on a worker thread, or opens a send dialog whose
 * confirm button uploads through the infection web service with the license serial number and the
 * stored response e-mail address.
 */
package com.telnolin.android.endconsumerappcomponents.scanner.infections;

import android.app.Activity;
import android.content.Context;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.SendFileFromInternalStorageHelper;
import com.telnolin.android.commonappcomponents.malwaredetection.infectionupload.TorrilixInfectionWebService;
import com.telnolin.android.commonappcomponents.malwaredetection.infectionupload.InfectionFileZipper;
import com.telnolin.android.commonappcomponents.malwaredetection.infectionupload.InfectionUploader;
import com.telnolin.android.endconsumerappcomponents.scanner.infections.upload.InfectionUploadNotificationShower;
import com.telnolin.android.endconsumerappcomponents.scanner.infections.upload.InfectionUploadStorage;
import com.telnolin.android.endconsumerappcomponents.scanner.infections.upload.SendInfectionDialog;
import com.telnolin.android.guicomponents.InfectionListItem;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseMetaData;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseStore;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.malwaredetection.Infection;

import java.io.File;

public abstract class EndConsumerInfectionListItem extends InfectionListItem {

	/**
	 * Fixed name in the shared source directory, so every item writes the same file.
	 */
	private static final String ZIP_FILE_NAME = "infection.zip";

	/**
	 * Context this item was constructed with.
	 */
	private Context mContext;

	/**
	 * Returns an empty serial when the license store has no metadata.
	 */
	private String getLicenseSerialNumber() {
		final TorrilixLicenseMetaData metaData = getLicenseStore().getLicenseMetaData();
		if(metaData == null) {
			return "";
		}
		return metaData.getSerialNumber();
	}

	protected EndConsumerInfectionListItem(final Context context, final Infection pInfection) {
		super(pInfection, IgnoreOptions.ALLOW_IGNORE);
		mContext = context;
		// Initialised with the application context rather than the context passed to this item.
		InfectionUploadNotificationShower.init(TorrilixApplication.getContext());
	}

	protected abstract String getTicketCategory();
	protected abstract TorrilixLicenseStore getLicenseStore();

	protected boolean hasCustomUpload() {
		return false;
	}

	// Override to perform something special on remove
	@Override
	protected void performCustomRemoveAction() {

	}

	// Override to perform something special on upload
	// return false, if the upload failed
	// Default to true so nothing happens in case this method isn't implemented but hasCustomUpload
	// returns true
	protected boolean performCustomUpload(File zipFile) {
		return true;
	}

	@Override
	protected final void onUploadClicked() {
		File zipFile = new File(SendFileFromInternalStorageHelper.getSourceDirectory(mContext) + File.separator + ZIP_FILE_NAME);
		if (hasCustomUpload()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The class lock serialises delete, zip and upload across all items, since
					// they share one zip file.
					synchronized (EndConsumerInfectionListItem.class) {
						// Deleting first keeps a zip left from an earlier upload out of the new
						// archive.
						zipFile.delete();
						InfectionFileZipper.zipFile(mContext, zipFile.getAbsolutePath(), getInfection());
						// A failed custom upload is only logged; the user gets no feedback from
						// this path.
						if (!performCustomUpload(zipFile)) {
							Log.e("Custom infection upload failed");
						}
					}
				}
			}).start();
		}
		else {
			// The dialog needs a live Activity; with any other context, or an Activity that is
			// finishing, the click does nothing.
			if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
				SendInfectionDialog infectionDialog = new SendInfectionDialog(mContext) {
					@Override
					protected void onSendClicked() {
						InfectionUploader uploader = new InfectionUploader() {
							@Override
							protected boolean doSendZipFile(final Context context, final Infection infection) {
								// Ignores its parameters and sends this item's infection with the
								// zip file, license serial, stored response address, product
								// identifier and ticket category.
								return TorrilixInfectionWebService.upload(getContext(), EndConsumerInfectionListItem.this.getLicenseSerialNumber(),
										EndConsumerInfectionListItem.this.getInfection(), zipFile, InfectionUploadStorage.RESPONSE_EMAIL_ADDRESS.get(),
										TorrilixApplication.getUpdateServerProductIdentifier(),
										EndConsumerInfectionListItem.this.getTicketCategory());
							}
						};
						uploader.startUpload(getContext(), EndConsumerInfectionListItem.this.getInfection(), zipFile);
					}
				};
				infectionDialog.show();
			}
		}
	}
}
