/*
 * A RecyclerView adapter that shows one row per BlockedApp: its name, its icon, and a block marker
 * whose visibility follows isShouldBeLocked. The list is held by reference, so click handlers
 * write the new state straight into the caller's entries. updateAppDB swaps the list and redraws
 * every row. Icons load through Glide from PackageManager, with a bundled drawable as fallback.
 */
package com.telnolin.android.endconsumerappcomponents.appblocking;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.telnolin.android.appblocking.BlockedApp;
import com.telnolin.android.appblocking.TorrilixAppBlocker;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.internal.utils.Log;

import java.util.Arrays;
import java.util.List;

/**
 * A tap on a row toggles the app's block state in TorrilixAppBlocker and mirrors it in the
 * BlockedApp entry and the row's icon.
 */
public class AppBlockingListAdapter extends RecyclerView.Adapter<AppBlockingListAdapter.AppBlockHolder> {

  private List<BlockedApp> blockedAppList;
  private Context context;
  /**
   * A no-argument Handler binds to the looper of the constructing thread, so the adapter must be
   * built on the UI thread for posted updates to land there.
   */
  private final Handler appBlockingHandler = new Handler();

  public AppBlockingListAdapter(Context context, List<BlockedApp> blockedAppList) {

    this.blockedAppList = blockedAppList;
    this.context = context;
  }

  @Override
  public AppBlockHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View appBLockView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_block, parent, false);
    AppBlockHolder viewHolder = new AppBlockHolder(appBLockView);

    // The listener is attached once per holder rather than on every bind, so it reads the adapter
    // position at click time to find the current entry.
    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {


        // NO_POSITION occurs while the item is removed or a layout is pending; the click is then
        // dropped.
        if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION) {
          return;
        }
        // Each tap sends a one-element list to the blocker, updates this row's marker directly,
        // and mutates the entry so a later rebind shows the same state.
        if (!blockedAppList.get(viewHolder.getAdapterPosition()).isShouldBeLocked()) {
          TorrilixAppBlocker.setAppsToBeBlocked(Arrays.asList(blockedAppList.get(viewHolder.getAdapterPosition()).getAppPackageName()));
          appBLockView.findViewById(R.id.blockIcon).setVisibility(View.VISIBLE);

          blockedAppList.get(viewHolder.getAdapterPosition()).setShouldBeLocked(true);
        } else {
          TorrilixAppBlocker.setAppsToBeUnblocked(Arrays.asList(blockedAppList.get(viewHolder.getAdapterPosition()).getAppPackageName()));
          appBLockView.findViewById(R.id.blockIcon).setVisibility(View.GONE);
          blockedAppList.get(viewHolder.getAdapterPosition()).setShouldBeLocked(false);
        }
      }
    });

    return viewHolder;
  }

  @Override
  public void onBindViewHolder(final AppBlockHolder holder, final int position) {
    final BlockedApp app = blockedAppList.get(position);

    // Both branches are needed because recycled views keep the previous row's marker visibility.
    if (blockedAppList.get(position).isShouldBeLocked()) {
      (holder.itemView.findViewById(R.id.blockIcon)).setVisibility(View.VISIBLE);
    } else {
      (holder.itemView.findViewById(R.id.blockIcon)).setVisibility(View.GONE);
    }

    holder.appName.setText(app.getAppName());
    initializeIcon(holder, app.getAppPackageName());
  }

  private void initializeIcon(AppBlockHolder holder, String packageName) {
    PackageManager pm = context.getPackageManager();
    final Resources resources = context.getResources();
    // The default drawable is used directly only when the package name is null or empty. Lookup
    // failures instead load the same resource through Glide.
    Drawable icon = resources.getDrawable(com.telnolin.android.guicomponents.R.mipmap.icon_file_infection);

    if (packageName == null || packageName.equals("")) {
      holder.icon.setImageDrawable(icon);
    } else {
      try {
        // getApplicationIcon throws NameNotFoundException for a package that is no longer
        // installed.
        Glide.with(context).load(pm.getApplicationIcon(packageName)).into(holder.icon);
      } catch (OutOfMemoryError outOfMemoryError) {
        Log.e("not enough memory for infection icon " + outOfMemoryError);
        Glide.with(context).load(com.telnolin.android.guicomponents.R.mipmap.icon_file_infection).into(holder.icon);
      } catch (PackageManager.NameNotFoundException e) {
        Log.e("virus icon can not be found" + e);
        Glide.with(context).load(com.telnolin.android.guicomponents.R.mipmap.icon_file_infection).into(holder.icon);
      }
    }

  }

  @Override
  public int getItemCount() {
    return blockedAppList.size();
  }

  /**
   * Replaces the reference rather than copying; later taps mutate entries of the list passed in
   * here.
   */
  public void updateAppDB(List<BlockedApp> blockedAppList) {
    this.blockedAppList = blockedAppList;
    notifyDataSetChanged();
  }

  /**
   * Posting defers notifyItemChanged to the Handler's looper, so callers on other threads can
   * request a row redraw.
   */
  private void updateItemFromUiThread(final int position) {
    appBlockingHandler.post(new Runnable() {
      @Override
      public void run() {
          notifyItemChanged(position);
      }
    });

  }

  /**
   * Caches the icon and name views. The block marker is looked up with findViewById on each use.
   */
  public static class AppBlockHolder extends RecyclerView.ViewHolder {

    public ImageView icon;
    public TextView appName;

    public AppBlockHolder(View view) {
      super(view);
      icon = (ImageView) view.findViewById(R.id.icon_app_block);
      appName = (TextView) view.findViewById(R.id.app_name_app_block);
    }
  }
}
