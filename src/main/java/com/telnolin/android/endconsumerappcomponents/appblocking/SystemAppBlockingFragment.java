/*
 * Tab fragment that lists system apps for blocking, with pull-to-refresh. Unlike the non-system
 * tab, it only inflates the layout in onCreateView. It wires the views, adapter and app list in
 * onResume, so each resume builds a new adapter from a fresh system-app list.
 */
package com.telnolin.android.endconsumerappcomponents.appblocking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telnolin.android.appblocking.TorrilixAppBlocker;
import com.telnolin.android.endconsumerappcomponents.R;

public class SystemAppBlockingFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private AppBlockingListAdapter infectionListAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.system_app_blocking_tab, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // getView is available here because onCreateView has returned. Under the pager's
        // resume-only-current behaviour, this runs when the tab becomes the current one.
        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_sys_app);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.colorPrimary, R.color.offwhite);

        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view_system_app_blocking);

        infectionListAdapter = new AppBlockingListAdapter(getContext(), TorrilixAppBlocker.getSystemApps());
        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recyclerView.setAdapter(infectionListAdapter);

    }

    @Override
    public void onRefresh() {
        // Relies on onResume having run first, since the adapter and swipe layout are only
        // assigned there.
        infectionListAdapter.updateAppDB(TorrilixAppBlocker.getSystemApps());
        swipeLayout.setRefreshing(false);
    }
}
