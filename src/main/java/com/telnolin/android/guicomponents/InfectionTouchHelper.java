/*
 * Handles swiping of InfectionListAdapter rows. While a row is dragged, only the holder's
 * foreground layout moves, uncovering either the remove panel or the ignore panel depending on
 * direction. A finished swipe is passed with its adapter position to an
 * InfectionTouchHelperListener. Every drawing and clearing callback casts the holder to
 * InfectionHolder.
 */
package com.telnolin.android.guicomponents;

import android.graphics.Canvas;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class InfectionTouchHelper extends ItemTouchHelper.SimpleCallback {
	private InfectionTouchHelperListener listener;

	public InfectionTouchHelper(int dragDirs, int swipeDirs, InfectionTouchHelperListener listener) {
		super(dragDirs, swipeDirs);
		this.listener = listener;
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		// Any drag move is reported as accepted, but no data is reordered here.
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		// Reads the adapter position at swipe time so the listener receives it directly.
		listener.onSwiped(viewHolder, direction, viewHolder.getAdapterPosition());
	}

	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
		InfectionListAdapter.InfectionHolder itemViewHolder = (InfectionListAdapter.InfectionHolder) viewHolder;
		RelativeLayout foregroundView = itemViewHolder.getViewForeground();
		View deleteView = itemViewHolder.getDeleteView();
		View ignoreView = itemViewHolder.getIgnoreView();

		// During a horizontal swipe dY is 0, so a swipe to the right (dX > 0) reveals the ignore
		// panel and a swipe to the left reveals the remove panel. When dX equals dY, for example
		// both 0, the panels are left as they are.
		if (dX > dY) {
			deleteView.setVisibility(View.GONE);
			ignoreView.setVisibility(View.VISIBLE);
		} else if (dX < dY) {
			deleteView.setVisibility(View.VISIBLE);
			ignoreView.setVisibility(View.GONE);
		}
		// Only the foreground is translated, so the revealed panel stays in place underneath it.
		getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		// ItemTouchHelper passes null here when the interaction returns to idle.
		if (viewHolder != null) {
			RelativeLayout foregroundView = ((InfectionListAdapter.InfectionHolder) viewHolder).getViewForeground();
			getDefaultUIUtil().onSelected(foregroundView);
		}
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		InfectionListAdapter.InfectionHolder holder = ((InfectionListAdapter.InfectionHolder) viewHolder);
		RelativeLayout foregroundView = holder.getViewForeground();
		View delete = holder.getDeleteView();
		View ignore = holder.getIgnoreView();
		// Hides both panels when the swipe ends, so a reused holder shows neither panel.
		delete.setVisibility(View.GONE);
		ignore.setVisibility(View.GONE);
		getDefaultUIUtil().clearView(foregroundView);
	}

	@Override
	public int convertToAbsoluteDirection(int flags, int layoutDirection) {
		return super.convertToAbsoluteDirection(flags, layoutDirection);
	}

	@Override
	public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

		RelativeLayout foregroundView = ((InfectionListAdapter.InfectionHolder) viewHolder).getViewForeground();
		getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY,
				actionState, isCurrentlyActive);
	}

	public interface InfectionTouchHelperListener {
		void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position);
	}

}
