/*
 * Lists every infection reported by TorrilixMalwareDetection in a RecyclerView, one expandable row
 * per infection, with a type label, an icon, upload controls and remove and ignore panels that
 * appear behind the row when it is swiped. updateInfectionsList rebuilds the row items from
 * getAllInfections through a factory, and onBindViewHolder draws each row from its
 * InfectionListItem and from the upload status held by InfectionUploader. Scan events arrive in
 * batches through ScanListenerDelayBatchAdapter, and upload callbacks arrive through
 * InfectionUploader; neither is delivered until registerListeners is called, and both stop after
 * unregisterListener. Rows are matched to infections by absolute file path, and the same path is
 * the key in the static set that remembers which rows are expanded.
 */
package com.telnolin.android.guicomponents;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telnolin.android.commonappcomponents.ApkSignatureChecker;
import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.commonappcomponents.malwaredetection.ScanListenerDelayBatchAdapter;
import com.telnolin.android.commonappcomponents.malwaredetection.infectionupload.InfectionUploader;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;
import com.telnolin.android.malwaredetection.Infection;
import com.telnolin.android.malwaredetection.InfectionType;
import com.telnolin.android.malwaredetection.ScanEvent;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter over every infection known to TorrilixMalwareDetection. It refreshes on batched scan
 * events and on upload status changes, but only between registerListeners and unregisterListener.
 */
public class InfectionListAdapter extends RecyclerView.Adapter<InfectionListAdapter.InfectionHolder> implements ScanListenerDelayBatchAdapter.DelayedBatchScanListener,
		InfectionUploader.Listener {

	/**
	 * Holds the absolute file paths of rows expanded to show full information. Because the set is
	 * static, it is shared by all adapter instances and outlives each of them, so onBindViewHolder
	 * can restore a row's expanded state after the holder is recycled or the adapter is recreated.
	 */
	private static final Set<String> FULL_INFORMATION_SHOWN_FOR_WHICH_INFECTIONS = new HashSet<>();
	/**
	 * Receives scan events on this adapter's behalf once started and hands them on in batches.
	 */
	private final ScanListenerDelayBatchAdapter scanListenerAdapter = new ScanListenerDelayBatchAdapter(this);
	/**
	 * Created without a looper, so it binds to the looper of the thread that builds the adapter;
	 * upload callbacks post their rebinds through it.
	 */
	private final Handler infectionHandler = new Handler();

	private Context context;
	private List<InfectionListItem> infectionsList;

	InfectionListAdapter(Context context) {
		this.context = context;
		this.infectionsList = new ArrayList<>();
		// Fills the list during construction so getItemCount is already correct before any event
		// arrives.
		this.updateInfectionsList();
	}

	/**
	 * Replaces the whole item list with newly built items, one per infection currently reported.
	 * Positions held from before the call may therefore refer to different infections afterwards.
	 */
	public void updateInfectionsList() {
		List<Infection> infections = TorrilixMalwareDetection.getAllInfections();
		infectionsList.clear();
		notifyDataSetChanged();
		for(Infection inf: infections) {
			infectionsList.add(InfectionList.getStaticItemFactory().create(context, inf));
		}
	}

	/**
	 * Starts the batching scan listener and subscribes to upload status changes. Without this call
	 * none of the callbacks below fire; unregisterListener undoes both steps.
	 */
	public void registerListeners() {
		this.scanListenerAdapter.start();
		InfectionUploader.registerListener(this);
	}

	public void unregisterListener() {
		this.scanListenerAdapter.stop();
		InfectionUploader.unregisterListener(this);
	}

	@Override
	public InfectionHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
										.inflate(R.layout.infection_new, parent, false);
		InfectionHolder infectionHolder = new InfectionHolder(itemView);
		infectionHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click can arrive after the row was removed or while an adapter update is
				// pending; getAdapterPosition then returns NO_POSITION (-1), which would throw if
				// used as a list index.
				if (infectionHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
					return;
				}
				// Switches between the overview and full-information panels so that exactly one is
				// visible, and adds or removes the row's path in the shared set so the choice
				// survives rebinding.
				if (itemView.findViewById(R.id.overview).getVisibility() == View.VISIBLE) {
					itemView.findViewById(R.id.overview).setVisibility(View.GONE);
					itemView.findViewById(R.id.fullInformation).setVisibility(View.VISIBLE);
					FULL_INFORMATION_SHOWN_FOR_WHICH_INFECTIONS.add(
							infectionsList.get(
									infectionHolder.getAdapterPosition()).getInfection().getFilePath().getAbsolutePath());
				} else {
					itemView.findViewById(R.id.fullInformation).setVisibility(View.GONE);
					itemView.findViewById(R.id.overview).setVisibility(View.VISIBLE);
					FULL_INFORMATION_SHOWN_FOR_WHICH_INFECTIONS.remove(
							infectionsList.get(
									infectionHolder.getAdapterPosition()).getInfection().getFilePath().getAbsolutePath());
				}
			}
		});
		return infectionHolder;
	}

	@Override
	public void onBindViewHolder(final InfectionHolder holder, int position) {

		final InfectionListItem listItem = infectionsList.get(position);
		initializeInfectionListTypeLabel(holder, listItem.getInfection());

		// Uses the package name as the row title when there is one; a null or empty package name
		// falls back to the file path. For example, an infection with package "" and file
		// /sdcard/a.apk shows "/sdcard/a.apk".
		if (listItem.getInfection().getAppPackageName() != null
				&& !listItem.getInfection().getAppPackageName().equals("")) {
			holder.overviewLabel.setText(listItem.getInfection().getAppPackageName());
		} else {
			holder.overviewLabel.setText(listItem.getInfection().getFilePath().getAbsolutePath());
		}

		holder.infectionListVirus.setText(listItem.getInfection().getSignatureName());
		// Formats the discovery time with the device locale's medium date and medium time styles.
		holder.infectionListDate.setText(
				DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(listItem.getInfection().getWhenFound().getTime()));
		holder.infectionListSignature.setText(String.valueOf(listItem.getInfection().getSignatureId()));
		holder.infectionListFile.setSingleLine(true);
		holder.infectionListFile.setText(listItem.getInfection().getFilePath().getAbsolutePath());
		initializeIcon(holder, listItem.getInfection());
		initializeAnalysisButtons(holder, listItem);
		initializeRemoveView(holder, listItem.getInfection());
		initializeIgnoreView(holder, listItem.getInfection());

		// Restores the background captured when the holder was created, because a recycled holder
		// may still carry the disabled-colour background that the branch below sets for another
		// row.
		holder.viewForeground.setBackground(holder.defaultForegroundBackground);
		// Ignored rows are faded to 35% opacity; disabled system apps get the disabled colour at
		// full opacity; all other rows are at full opacity. Alpha is set in every branch because
		// holders are reused.
		if (listItem.getInfection().isIgnored()) {
			holder.viewForeground.setAlpha(0.35f);
		} else if (listItem.getInfection().isSystemApp()
				&& !listItem.getInfection().isAppEnabled(context)) {
			holder.getViewForeground().setBackground(new ColorDrawable(context.getResources().getColor(R.color.disabled)));
			holder.viewForeground.setAlpha(1);
		} else {
			holder.viewForeground.setAlpha(1);
		}
		// For UNKNOWN, only the progress bar is hidden, which leaves the visible button and hidden
		// error set by initializeAnalysisButtons; every other status goes through
		// setUploadStatusFeedback.
		InfectionUploader.UploadStatus status = InfectionUploader.getStatus(listItem.getInfection());
		if (status != InfectionUploader.UploadStatus.UNKNOWN) {
			setUploadStatusFeedback(holder, status);
		} else {
			holder.fullInformation.findViewById(R.id.progress_horizontal).setVisibility(View.GONE);
		}
		// Restores the expanded or collapsed state recorded in the shared set, overriding whatever
		// state the recycled holder last showed.
		if (FULL_INFORMATION_SHOWN_FOR_WHICH_INFECTIONS.contains(listItem.getInfection().getFilePath().getAbsolutePath())) {
			holder.itemView.findViewById(R.id.overview).setVisibility(View.GONE);
			holder.itemView.findViewById(R.id.fullInformation).setVisibility(View.VISIBLE);
		} else {
			holder.itemView.findViewById(R.id.fullInformation).setVisibility(View.GONE);
			holder.itemView.findViewById(R.id.overview).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Chooses the label text and colour. The test package with an accepted APK fingerprint takes
	 * precedence over the infection type; after that, MALWARE is red and ADWARE is orange. Any
	 * other type, or null, gives empty text in the primary text colour. The overview label and the
	 * full-information label both receive the same text and colour.
	 */
	private void initializeInfectionListTypeLabel(InfectionHolder holder, final Infection infection) {
		String infectionType = "";
		int color = R.color.textColorPrimary;
		InfectionType infectionTypeEnum = infection.getInfectionType();
		// A matching package name is not enough on its own; ApkSignatureChecker must also accept
		// the fingerprint of the installed APK.
		if(infection.getAppPackageName() != null && infection.getAppPackageName().equals("com.torrilix.ikarustestvirus")
				&& ApkSignatureChecker.isApkFingerprintOk(context, infection.getAppPackageName())) {
			infectionType =  context.getResources().getString(R.string.torrilix_test_virus);
			color = R.color.ik_green;
		}
		else if(infectionTypeEnum != null && infectionTypeEnum == InfectionType.MALWARE) {
			infectionType =  context.getResources().getString(R.string.malware);
			color = R.color.ik_red;
		}
		else if(infectionTypeEnum != null && infectionTypeEnum == InfectionType.ADWARE) {
			infectionType = context.getResources().getString(R.string.adware);
			color = R.color.ik_orange;
		}
		holder.infectionListType.setText(infectionType);
		holder.infectionListType.setTextColor(context.getResources().getColor(color));
		holder.typeLabel.setText(infectionType);
		holder.typeLabel.setTextColor(context.getResources().getColor(color));

	}

	/**
	 * Sets the text shown behind a swiped row. System apps are offered disabling instead of
	 * removal, and all other infections are offered removal. The system-app warning is shown only
	 * while the system app is still enabled.
	 */
	private void initializeRemoveView(InfectionHolder holder, final Infection infection) {
		if (infection.isSystemApp()) {
			if (infection.isAppEnabled(context)) {
				((TextView) holder.deleteView.findViewById(R.id.removeTextForSwipe)).setText(R.string.setting_disable);
				holder.systemAppWarning.setVisibility(View.VISIBLE);
			} else {
				((TextView) holder.deleteView.findViewById(R.id.removeTextForSwipe)).setText(R.string.setting_disable);
				holder.systemAppWarning.setVisibility(View.GONE);
			}
		} else {
			((TextView) holder.deleteView.findViewById(R.id.removeTextForSwipe)).setText(R.string.button_remove_from_quarantine);
			holder.systemAppWarning.setVisibility(View.GONE);
		}
	}

	/**
	 * The ignore panel always offers the opposite of the infection's current ignored state, with a
	 * matching icon.
	 */
	private void initializeIgnoreView(InfectionHolder holder, final Infection infection) {
		if (infection.isIgnored()) {
			((TextView) holder.ignoreView.findViewById(R.id.ignore_infection)).setText(R.string.unignore_infection);
			((ImageView) holder.ignoreView.findViewById(R.id.ignore_icon)).setImageResource(R.drawable.icon_visibility);
		} else {
			((TextView) holder.ignoreView.findViewById(R.id.ignore_infection)).setText(R.string.ignore_infection);
			((ImageView) holder.ignoreView.findViewById(R.id.ignore_icon)).setImageResource(R.drawable.icon_visibility_off);
		}
	}

	/**
	 * Infections that have a package name get the app icon from PackageManager, loaded through
	 * Glide, with the default file-infection icon used on a load error. Infections without a
	 * package get the default drawable directly.
	 */
	private void initializeIcon(InfectionHolder holder, final Infection infection) {
		String packageName = infection.getAppPackageName();
		PackageManager packageManager = context.getPackageManager();
		Drawable iconDrawable = context.getResources().getDrawable(R.mipmap.icon_file_infection);

		if (packageName != null && !packageName.equals("")) {
			try {
				// getApplicationIcon throws NameNotFoundException when the package is not
				// installed; both catch blocks below fall back to the default icon so the row
				// never keeps a stale icon.
				Glide.with(context)
						.load(packageManager.getApplicationIcon(infection.getAppPackageName()))
						.error(Glide.with(context).load(R.mipmap.icon_file_infection))
						.into(holder.icon);
			} catch (OutOfMemoryError e) {
				// A large app icon can exhaust memory; the row still receives the default icon.
				Log.e("not enough memory for infection icon " + e);
				Glide.with(context)
						.load(R.mipmap.icon_file_infection)
						.into(holder.icon);
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("virus icon can not be found" + e);
				Glide.with(context)
						.load(R.mipmap.icon_file_infection)
						.into(holder.icon);
			}
		} else {
			holder.icon.setImageDrawable(iconDrawable);
		}
	}

	/**
	 * Opens the system app-details settings screen for the package, where the user can disable the
	 * app. FLAG_ACTIVITY_NEW_TASK lets the screen start from a context that need not be an
	 * Activity.
	 */
	private void onDisactivateViewSwiped(Infection infection) {
		Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", infection.getAppPackageName(), null));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Resets the upload controls on every bind, showing the button and hiding the error, because a
	 * recycled holder may still carry another row's upload state. The click is handed to the
	 * item's onUploadClicked.
	 */
	private void initializeAnalysisButtons(InfectionHolder holder, final InfectionListItem listItem) {
		Button button = holder.viewForeground.findViewById(R.id.infectionButtonAnalysisNoUpload);
		button.setVisibility(View.VISIBLE);
		holder.fullInformation.findViewById(R.id.error_upload).setVisibility(View.GONE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listItem.onUploadClicked();
			}
		});
	}

	/**
	 * The progress bar is visible only for IN_PROGRESS; the button and error are handled
	 * separately.
	 */
	private void setUploadStatusFeedback(InfectionHolder holder, InfectionUploader.UploadStatus status) {
		setUploadProgressBarVisibility(holder, status == InfectionUploader.UploadStatus.IN_PROGRESS);
		setUploadFinishedVisiblity(holder, status);
	}

	private void setUploadProgressBarVisibility(InfectionHolder holder, boolean progress) {
		((ProgressBar) holder.fullInformation.findViewById(R.id.progress_horizontal)).setVisibility(progress ? View.VISIBLE : View.GONE);
	}

	/**
	 * FAILED shows both the error and the button. IN_PROGRESS and SUCCEEDED hide both. UNKNOWN and
	 * any other status hide the error and show the button. If the layout has no such button,
	 * nothing changes.
	 */
	private void setUploadFinishedVisiblity(InfectionHolder holder, InfectionUploader.UploadStatus status) {
		Button button = holder.fullInformation.findViewById(R.id.infectionButtonAnalysisNoUpload);

		if (button != null) {
			switch (status) {
				case FAILED:
					holder.fullInformation.findViewById(R.id.error_upload).setVisibility(View.VISIBLE);
					button.setVisibility(View.VISIBLE);
					break;
				case IN_PROGRESS:
				case SUCCEEDED:
					holder.fullInformation.findViewById(R.id.error_upload).setVisibility(View.GONE);
					button.setVisibility(View.GONE);
					break;
				case UNKNOWN:
				default:
					holder.fullInformation.findViewById(R.id.error_upload).setVisibility(View.GONE);
					button.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Handles a swipe-to-remove. An enabled system app opens its settings screen, and a disabled
	 * one is only rebound. An infection without a package asks for confirmation, then removes it
	 * and runs the item's custom action. Any other infection is removed at once. The list itself
	 * is rebuilt only by updateInfectionsList and the scan callbacks.
	 */
	void removeItem(final int position) {
		InfectionListItem listItem = infectionsList.get(position);
		if (listItem.getInfection().isSystemApp()) {
			if (listItem.getInfection().isAppEnabled(this.context)) {
				onDisactivateViewSwiped(listItem.getInfection());
			}
		} else if (listItem.getInfection().getAppPackageName() == null || listItem.getInfection().getAppPackageName().equals("")) {
			// The file path is formatted into the confirmation text; removal happens only on the
			// positive button, and cancelling leaves the infection in place.
			TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(context, null, String.format(context.getString(R.string.uninstall_confirmation_third_party_app), listItem.getInfection().getFilePath().getAbsolutePath()), true, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					TorrilixMalwareDetection.removeSingleInfection(listItem.getInfection());
					listItem.performCustomRemoveAction();
				}
			}, context.getString(android.R.string.yes));

		} else {
			TorrilixMalwareDetection.removeSingleInfection(listItem.getInfection());
		}
		// Runs immediately, even while the dialog is still open, so the swiped row is rebound in
		// place.
		notifyItemChanged(position);
	}

	/**
	 * Flips the infection's ignored flag without notifying the adapter; the row changes only when
	 * the list is refreshed, for example by onIgnoreListModified.
	 */
	void makeIgnore(final int position) {
		TorrilixMalwareDetection.ignoreInfection(infectionsList.get(position).getInfection(), !infectionsList.get(position).getInfection().isIgnored());

	}

	@Override
	public int getItemCount() {
		return infectionsList.size();
	}

	@Override
	public void onScanStarted(ScanEvent event) {
		//do nothing here
	}

	@Override
	public void onScanProgress(ScanEvent event) {
		//do nothing here
	}

	@Override
	public void onScanCompleted(ScanEvent event) {
		//do nothing here
	}

	/**
	 * Returns early if an infection with the same absolute path is already listed. Otherwise it
	 * rebuilds the list and reports a single insertion at position 0.
	 */
	@Override
	public void onInfectionFound(ScanEvent event) {
		Infection infectionOfEvent = (Infection) event.getScanData();
		for (int i = 0; i < infectionsList.size(); i++) {
			InfectionListItem listItem = infectionsList.get(i);
			if (infectionOfEvent.getFilePath().getAbsolutePath()
					.equals(listItem.getInfection().getFilePath().getAbsolutePath())) {
				return;
			}
		}
		updateInfectionsList();
		notifyItemInserted(0);
	}

	/**
	 * If the removed infection is listed, reports the old full range as removed and one row fewer
	 * as inserted. For example, with 5 rows it reports positions 0 to 4 removed and 4 inserted
	 * from 0. The list is rebuilt in every case, even when no listed row matched.
	 */
	@Override
	public void onInfectionRemoved(ScanEvent event) {
		Infection infectionOfEvent = (Infection) event.getScanData();
		for (int i = 0; i < infectionsList.size(); i++) {
			InfectionListItem listItem =  infectionsList.get(i);
			if (infectionOfEvent.getFilePath().getAbsolutePath()
					.equals(listItem.getInfection().getFilePath().getAbsolutePath())) {
				notifyItemRangeRemoved(0, infectionsList.size());
				notifyItemRangeInserted(0, infectionsList.size()-1);
				break;
			}
		}
		updateInfectionsList();
	}

	/**
	 * Rebuilds the list first, then marks every row changed, but only if the event's infection is
	 * in the rebuilt list, so the fade and the ignore-panel text are redrawn.
	 */
	@Override
	public void onIgnoreListModified(ScanEvent event) {
		Infection infectionOfEvent = (Infection) event.getScanData();
		updateInfectionsList();
		for (int i = 0; i < infectionsList.size(); i++) {
			InfectionListItem listItem =  infectionsList.get(i);
			if (infectionOfEvent.getFilePath().getAbsolutePath()
					.equals(listItem.getInfection().getFilePath().getAbsolutePath())) {
				notifyItemRangeChanged(0, infectionsList.size());
				break;
			}
		}
	}

	/**
	 * Each upload callback finds the row by absolute path and posts its rebind through the
	 * handler, so notifyItemChanged runs on the handler's thread whatever thread the callback
	 * arrives on; unlisted infections are ignored.
	 */
	@Override
	public void onInfectedUploadStarted(Context context, Infection infection) {
		for (int i = 0; i < infectionsList.size(); i++) {
			InfectionListItem listItem = infectionsList.get(i);
			if (infection.getFilePath().getAbsolutePath()
					.equals(listItem.getInfection().getFilePath().getAbsolutePath())) {
				updateItemFromUiThread(i);
				break;
			}
		}
	}

	@Override
	public void onInfectedUploadSuccess(Context context, Infection infection) {
		for (int i = 0; i < infectionsList.size(); i++) {
			InfectionListItem listItem = infectionsList.get(i);
			if (infection.getFilePath().getAbsolutePath()
					.equals(listItem.getInfection().getFilePath().getAbsolutePath())) {
				updateItemFromUiThread(i);
				break;
			}
		}
	}

	@Override
	public void onInfectedUploadError(Context context, Infection infection) {
		for (int i = 0; i < infectionsList.size(); i++) {
			InfectionListItem listItem = infectionsList.get(i);
			if (infection.getFilePath().getAbsolutePath()
					.equals(listItem.getInfection().getFilePath().getAbsolutePath())) {
				updateItemFromUiThread(i);
				break;
			}
		}
	}

	/**
	 * The position is fixed when the Runnable is posted; the rebind uses that index whatever the
	 * list holds when the Runnable runs.
	 */
	private void updateItemFromUiThread(final int position) {
		infectionHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyItemChanged(position);
			}
		});
	}

	/**
	 * Looks up each subview of a row once, when the holder is created, so binding needs no
	 * repeated lookups for these fields.
	 */
	public class InfectionHolder extends RecyclerView.ViewHolder {
		private ImageView icon;
		private TextView infectionListType;
		private TextView infectionListVirus;
		private TextView infectionListDate;
		private TextView infectionListSignature;
		private TextView overviewLabel;
		private TextView typeLabel;
		private TextView infectionListFile;
		private TextView systemAppWarning;
		private RelativeLayout deleteView;
		private RelativeLayout ignoreView;
		private RelativeLayout viewForeground;
		private RelativeLayout fullInformation;
		private Drawable defaultForegroundBackground;

		InfectionHolder(View view) {
			super(view);
			this.icon = view.findViewById(R.id.icon);
			this.infectionListType = view.findViewById(R.id.infectionListType);
			this.infectionListVirus = view.findViewById(R.id.infectionListVirus);
			this.infectionListDate = view.findViewById(R.id.infectionListDate);
			this.infectionListSignature = view.findViewById(R.id.infectionListSignature);
			this.overviewLabel = view.findViewById(R.id.overviewLabel);
			this.typeLabel = view.findViewById(R.id.typeLabel);
			this.infectionListFile = view.findViewById(R.id.infectionListFile);
			this.systemAppWarning = view.findViewById(R.id.systemAppWarning);
			this.deleteView = view.findViewById(R.id.view_for_delete);
			this.ignoreView = view.findViewById(R.id.view_for_ignore);
			this.viewForeground = view.findViewById(R.id.view_foreground);
			// Captured before any bind, so it is the layout's own background, which
			// onBindViewHolder restores on each bind.
			this.defaultForegroundBackground = this.viewForeground.getBackground();
			this.fullInformation = view.findViewById(R.id.fullInformation);
		}

		/**
		 * These getters let InfectionTouchHelper move only the foreground and toggle the panels
		 * behind it.
		 */
		RelativeLayout getDeleteView() {
			return deleteView;
		}

		RelativeLayout getIgnoreView() {
			return ignoreView;
		}

		RelativeLayout getViewForeground() {
			return viewForeground;
		}

		RelativeLayout getFullInformation() {
			return fullInformation;
		}

	}
}
