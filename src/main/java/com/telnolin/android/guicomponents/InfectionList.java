/*
 * Shows the current infections as a swipeable list, with a count line and a remove-all button, and
 * refreshes itself from malware-detection events. InfectionListAdapter feeds the RecyclerView; a
 * left swipe removes a row's infection and a right swipe ignores it. Found, removed and
 * ignore-list events only post infectionChangedRunnable to a Handler, which runs updateInfections.
 * That method resets the button, the count text and, on big screens, this view's visibility.
 * Listeners are registered on attach and released on detach, and a shared ItemFactory must be
 * installed through init before remove-all is confirmed.
 */
package com.telnolin.android.guicomponents;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.commonappcomponents.malwaredetection.ScanListenerDelayBatchAdapter;
import com.telnolin.android.commonappcomponents.malwaredetection.infectionupload.InfectionUploader;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;
import com.telnolin.android.malwaredetection.Infection;
import com.telnolin.android.malwaredetection.ScanEvent;

import java.util.List;

/**
 * Класс вывода списка вирусов
 */
public final class InfectionList extends LinearLayout implements ScanListenerDelayBatchAdapter.DelayedBatchScanListener,
        InfectionUploader.Listener, InfectionTouchHelper.InfectionTouchHelperListener {

    private final ScanListenerDelayBatchAdapter scanListenerAdapter = new ScanListenerDelayBatchAdapter(this);
    /**
     * Created without a Looper argument, so it runs posts on the thread that built the view,
     * normally the UI thread.
     */
    private final Handler infectionHandler = new Handler();
    /**
     * One shared Runnable lets onDetachedFromWindow cancel every pending refresh with a single
     * removeCallbacks call. Each post still queues its own run.
     */
    private final Runnable infectionChangedRunnable = new Runnable() {

        @Override
        public void run() {
            updateInfections();
        }

    };
    /**
     * Static, so one factory set by init serves every InfectionList. It stays null until init is
     * called.
     */
    private static ItemFactory staticItemFactory;

    private RecyclerView recyclerView;
    private InfectionListAdapter infectionListAdapter;

    public InfectionList(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.infection_list, this);

        recyclerView = findViewById(R.id.recycler_view);
        infectionListAdapter = new InfectionListAdapter(context);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        recyclerView.setItemAnimator(itemAnimator);

        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setAdapter(infectionListAdapter);

        // The touch helper gets 0 and LEFT|RIGHT, and this view receives its swipe callbacks;
        // onSwiped handles those two directions.
        InfectionTouchHelper infectionTouchHelper = new InfectionTouchHelper(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(infectionTouchHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        Button buttonRemoveAllInfections = getButtonRemoveAllInfections();
        // The click listener is attached only if the inflated layout has this button.
        if (buttonRemoveAllInfections != null) {
            buttonRemoveAllInfections.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    onRemoveAllInfectionsButtonClicked();
                }
            });
        }

        // The first refresh of the button and count text happens here only when a factory is
        // already set. Otherwise it waits for a later event or an explicit updateInfections call.
        if (staticItemFactory != null)
            updateInfections();
    }

    private Button getButtonRemoveAllInfections() {
        return findViewById(R.id.buttonRemoveAllInfections);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listening starts at attach time, so a view that is inflated but never attached gets no
        // event-driven updates.
        scanListenerAdapter.start();
        infectionListAdapter.registerListeners();
        InfectionUploader.registerListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending refreshes are dropped first, so no queued updateInfections runs against a
        // detached view.
        infectionHandler.removeCallbacks(infectionChangedRunnable);
        scanListenerAdapter.stop();
        infectionListAdapter.unregisterListener();
        InfectionUploader.unregisterListener(this);
        super.onDetachedFromWindow();
    }

    private void onRemoveAllInfectionsButtonClicked() {
        TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(getContext(), null,
                getContext().getString(R.string.menu_delete),
                true,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int witch) {
                        // Hides the button at once, then hands the factory the infection list read
                        // before removeAllInfections runs.
                        getButtonRemoveAllInfections().setVisibility(View.GONE);
                        staticItemFactory.performCustomRemoveAllAction(TorrilixMalwareDetection.getAllInfections());
                        TorrilixMalwareDetection.removeAllInfections();
                    }
                },
                getContext().getString(android.R.string.ok)
        );
    }

    /**
     * Returns false at the first infection that is neither a system app nor ignored, so system
     * apps count as ignored; an empty list gives true. Example: a system app plus an ignored app
     * gives true, and adding one ordinary app gives false.
     */
    private boolean areAllInfectionsIgnored() {
        for (Infection infection : TorrilixMalwareDetection.getAllInfections())
            if (!infection.isSystemApp() && !infection.isIgnored())
                return false;
        return true;
    }

    /**
     * Обновление вирусов, включая обновление кнопки "Удалить все вирусы"
     */
    public void updateInfections() {
        // The button shows only while at least one non-system, non-ignored infection exists.
        if (areAllInfectionsIgnored())
            getButtonRemoveAllInfections().setVisibility(View.GONE);
        else
            getButtonRemoveAllInfections().setVisibility(View.VISIBLE);

        List<Infection> infections = TorrilixMalwareDetection.getAllInfections();
        updateTextViewInfectionCount(TorrilixMalwareDetection.getTotalInfectionCount());
        invalidate();
        // Only on big screens does the whole view hide when the list is empty; elsewhere its
        // visibility is left unchanged.
        if (BigScreenChecker.deviceHasBigScreen(getContext())) {
            if (infections.isEmpty()) {
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Picks one of three strings. 0 gives the no-viruses text and 1 the singular text; any other
     * count goes into the infection_count format as a string, so 7 becomes "7".
     */
    private void updateTextViewInfectionCount(int totalInfectionCount) {
        TextView textViewInfectionCount = findViewById(R.id.textViewInfectionCount);
        if (totalInfectionCount == 0) {
            textViewInfectionCount.setText(getContext().getString(R.string.main_menu_virus_list_no_viruses));
        } else if (totalInfectionCount == 1) {
            textViewInfectionCount.setText(getContext().getString(R.string.infection_count_1));
        } else {
            textViewInfectionCount.setText(String.format(getContext().getString(R.string.infection_count), String.valueOf(totalInfectionCount)));
        }
    }

    /**
     * Удаляет вирус из списка или добавляет его в исключения
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // Swipes on other holder types are ignored. The position is read from the holder at swipe
        // time rather than taken from the position argument.
        if (viewHolder instanceof InfectionListAdapter.InfectionHolder) {
            if (direction == ItemTouchHelper.LEFT) {
                infectionListAdapter.removeItem(viewHolder.getAdapterPosition());
            } else if (direction == ItemTouchHelper.RIGHT) {
                infectionListAdapter.makeIgnore(viewHolder.getAdapterPosition());
            }
        }
    }

    @Override
    public void onInfectionRemoved(ScanEvent event) {
        // Each event only queues a refresh, so updateInfections runs on the handler's thread even
        // when the event comes from elsewhere.
        infectionHandler.post(infectionChangedRunnable);
    }

    @Override
    public void onInfectionFound(ScanEvent event) {
        infectionHandler.post(infectionChangedRunnable);
    }

    @Override
    public void onIgnoreListModified(ScanEvent event) {
        infectionHandler.post(infectionChangedRunnable);
    }

    /**
     * Scan start, progress and completion trigger no refresh.
     */
    @Override
    public void onScanCompleted(ScanEvent event) {
    }

    @Override
    public void onScanProgress(ScanEvent event) {
    }

    @Override
    public void onScanStarted(ScanEvent event) {
    }

    /**
     * Фабрика списка вирусов, на её основе создаётся каждый элемент списка вирусов
     */
    public static abstract class ItemFactory {

        /**
         * Subclasses build the row view for one infection; create is the package-level entry that
         * delegates here.
         */
        protected abstract InfectionListItem doCreate(Context context, Infection infection);

        /**
         * Called with all infections just before remove-all clears them; by default it does
         * nothing.
         */
        protected void
        performCustomRemoveAllAction(List<Infection> allInfections) {
        }

        InfectionListItem create(Context context, Infection infection) {
            return doCreate(context, infection);
        }

    }


    /**
     * Инициализация списка вирусов в ItemFactory
     * @param itemFactoryIn  фабрика списка вирусов
     */
    public static void init(ItemFactory itemFactoryIn) {
        // Replaces any factory set earlier. Existing views use the new one at their next
        // remove-all, since the field is read at click time.
        staticItemFactory = itemFactoryIn;
    }

    /**
     * Gives package classes the shared factory; returns null before init.
     */
    static ItemFactory getStaticItemFactory() {
        return staticItemFactory;
    }

    /**
     * This view is registered with InfectionUploader on attach, but upload events change nothing
     * here.
     */
    @Override
    public void onInfectedUploadStarted(Context context, Infection infection) {
    }

    @Override
    public void onInfectedUploadSuccess(Context context, Infection infection) {
    }

    @Override
    public void onInfectedUploadError(Context context, Infection infection) {
    }

}
