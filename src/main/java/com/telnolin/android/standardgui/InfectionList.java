/*
 * Custom layout that lists the current infections from InfectionRemover and offers a button to
 * remove them all. The constructor inflates the layout, wires the remove-all button and builds the
 * first list. While attached to a window it listens through an InfectionReceiver and the
 * InfectionEventRegistry. Infection and upload events post one shared refresh Runnable to a
 * Handler instead of redrawing directly. Each refresh, through updateInfections, rebuilds every
 * row with the static item factory, which init must set before any instance is created.
 */
package com.telnolin.android.standardgui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import unnamed.CancelRemoveListener;
import unnamed.ConfirmRemoveListener;
import unnamed.Infection;
import unnamed.InfectionChangeListener;
import unnamed.InfectionEvent;
import unnamed.InfectionEventRegistry;
import unnamed.InfectionListItemFactory;
import unnamed.InfectionListRefresher;
import unnamed.InfectionReceiver;
import unnamed.InfectionRemover;
import unnamed.RemoveAllClickListener;
import unnamed.ResourceIds;
import unnamed.ScanListener;
import unnamed.ViewUtils;

public final class InfectionList extends LinearLayout implements InfectionChangeListener, ScanListener {
	
	/**
	 * Shared by all instances; the constructor asserts it is set and updateInfections passes it to
	 * createItem for every row.
	 */
	public static InfectionListItemFactory itemFactory = null;
	
	private final InfectionReceiver infectionReceiver = new InfectionReceiver(this);
	/**
	 * Created with no Looper argument, so it binds to the thread constructing the view and
	 * refreshes run on that thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * One Runnable instance is reused for every post so that a single removeCallbacks call cancels
	 * all pending refreshes.
	 */
	private final Runnable refreshTask = new InfectionListRefresher(this);
	
	public InfectionList(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		assert itemFactory != null : "static item factory cannot be null";
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(ResourceIds.infection_list, this);
		
		Button removeAllButton = getButtonRemoveAllInfections();
		
		if (removeAllButton != null)
			removeAllButton.setOnClickListener(new RemoveAllClickListener(this));
		
		// Fills the list at construction time, before any event arrives.
		updateInfections();
	}
	
	private static boolean areAllInfectionsIgnored() {
		// With no infections both counts are 0, so this returns true and the remove-all button is
		// disabled.
		return InfectionRemover.getIgnoredCount() == InfectionRemover.getInfectionCount();
	}

	public final Button getButtonRemoveAllInfections() {
		return (Button) findViewById(ResourceIds.buttonRemoveAllInfections);
	}
	
	public static void init(InfectionListItemFactory itemFactory) {
		assert itemFactory != null : "item factory cannot be null";
		
		InfectionList.itemFactory = itemFactory;
	}
	
	@Override
	protected final void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Listening starts on attach and is undone in onDetachedFromWindow, so events are handled
		// only while the view is on screen.
		infectionReceiver.start();
		InfectionEventRegistry.register(this);
	}
	
	@Override
	protected final void onDetachedFromWindow() {
		// Pending refreshes are dropped after the receiver and the registry listener are stopped,
		// so none runs after detach.
		infectionReceiver.stop();
		InfectionEventRegistry.unregister(this);
		
		handler.removeCallbacks(refreshTask);
		
		super.onDetachedFromWindow();
	}
	
	@Override
	public final void onIgnoreListModified(InfectionEvent event) {
		// Every event posts a refresh; the Handler does not merge posts, so a burst of events
		// gives one full rebuild per event.
		handler.post(refreshTask);
	}
	
	@Override
	public final void onInfectedUploadError(Context context, Infection infection) {
		handler.post(refreshTask);
	}

	@Override
	public final void onInfectedUploadStarted(Context context, Infection infection) {
		handler.post(refreshTask);
	}

	@Override
	public final void onInfectedUploadSuccess(Context context, Infection infection) {
		handler.post(refreshTask);
	}
	
	@Override
	public final void onInfectionFound(InfectionEvent event) {
		handler.post(refreshTask);
	}
	
	@Override
	public final void onInfectionRemoved(InfectionEvent event) {
		handler.post(refreshTask);
	}
	
	/**
	 * Scan events are received but do not change the list.
	 */
	@Override
	public final void onScanCompleted(InfectionEvent event) {
		
	}
	
	@Override
	public final void onScanProgress(InfectionEvent event) {
		
	}
	
	@Override
	public final void onScanStarted(InfectionEvent event) {
		
	}

	/**
	 * Shows an OK/Cancel confirmation; the actual removal is left to the listeners, which are
	 * given this list.
	 */
	public final void onRemoveAllInfectionsButtonClicked() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		
		builder.setMessage(getContext().getString(ResourceIds.menu_delete));
		builder.setPositiveButton(getContext().getString(android.R.string.ok), new ConfirmRemoveListener(this));
		builder.setNegativeButton(getContext().getString(android.R.string.cancel), new CancelRemoveListener(this));
		builder.show();
	}
	
	public final void updateInfections() {
		// Remove-all is enabled only when at least one infection is not ignored and no removal is
		// running.
		getButtonRemoveAllInfections().setEnabled(!areAllInfectionsIgnored() && !InfectionRemover.isRemovalInProgress());
		
		List<Infection> infections = InfectionRemover.getInfections();
		ViewGroup infectionsGroup = (ViewGroup) findViewById(ResourceIds.infections);
		
		assert infectionsGroup != null : "infections is not null";
		
		((ViewGroup) infectionsGroup.getChildAt(0)).removeAllViews();
		
        for (Infection infection : infections) {
        	InfectionListItem item = InfectionListItemFactory.createItem(itemFactory, getContext(), infection);
        	
        	((ViewGroup) infectionsGroup.getChildAt(0)).addView(item);
        }
		
		// The count text comes from getInfectionCount, not from the size of the list just drawn.
		updateTextViewInfectionCount(InfectionRemover.getInfectionCount());
		
		invalidate();
		
		// Only on tablets is the whole view hidden when there are no infections; on other devices
		// it stays visible and shows the no-viruses text.
		if (ViewUtils.isTablet(getContext())) {
			if (infections.isEmpty())
				setVisibility(View.GONE);
			else
				setVisibility(View.VISIBLE);
		}
	}

	private void updateTextViewInfectionCount(int infectionCount) {
		assert infectionCount >= 0 : "count must be positive, is " + infectionCount;
		
		TextView textViewInfectionCount = (TextView) findViewById(ResourceIds.textViewInfectionCount);
		
		// For example, 0 shows the no-viruses string, 1 shows the singular string, and 5 formats
		// the plural string with "5".
		if (infectionCount == 0) {
			textViewInfectionCount.setText(getContext().getString(ResourceIds.main_menu_virus_list_no_viruses));
		} else if (infectionCount == 1) {
			textViewInfectionCount.setText(getContext().getString(ResourceIds.infection_count_1));
		} else {
			textViewInfectionCount.setText(String.format(getContext().getString(ResourceIds.infection_count), String.valueOf(infectionCount)));
		}
	}
	
}
