/*
 * Tab fragment that lists non-system apps for blocking in a RecyclerView, with pull-to-refresh.
 * The adapter and its list are built once per view in onCreateView. A swipe fetches the app list
 * again and hands it to that same adapter.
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

public class NonSystemAppBlockingFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener {

    private AppBlockingListAdapter infectionListAdapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Views are looked up in the freshly inflated root, because getView is not yet set while
        // onCreateView runs.
        View rootView = inflater.inflate(R.layout.non_system_app_blocking_tab, container, false);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_non_sys_app);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.colorPrimary, R.color.offwhite);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_non_system_app_blocking);

        // The list is fetched once here, so apps installed or removed later only appear after a
        // swipe refresh or a new view.
        infectionListAdapter = new AppBlockingListAdapter(getContext(), TorrilixAppBlocker.getNonSystemApps());
        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recyclerView.setAdapter(infectionListAdapter);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onRefresh() {
        // The spinner started by the swipe is stopped right after the new list is passed to the
        // adapter.
        infectionListAdapter.updateAppDB(TorrilixAppBlocker.getNonSystemApps());
        swipeLayout.setRefreshing(false);
    }
}
