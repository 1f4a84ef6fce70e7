package com.telnolin.android.standardgui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.ScanProgress;
import unnamed.ScanLevel;

/**
 * This class depicts the progress bar for virus scan in LinearLayout.
 */
public final class ScanProgressBar extends LinearLayout {

    /**
     * Starts at NO_INFECTIONS, so an update with no infections leaves the inflated drawable in
     * place.
     */
    private ScanLevel level = ScanLevel.NO_INFECTIONS;

    /**
     * Constructor of ScanProgressBar which inflates the privately defined layout.
     *
     * @param context the Context object in which the corresponding activity runs
     * @param attrs the defined AttrSet (attrs.xml)
     */
    public ScanProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflate XML-Resource
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(unnamed.ResourceIds.scan_progress_bar, this);
    }

    /**
     * Accessor to actual progress-bar
     */
    private ProgressBar getActualProgressBar() {
        View progressBar = findViewById(unnamed.ResourceIds.actualProgressBar);

        assert progressBar != null : "actual progress bar cannot be null";

        return (ProgressBar) progressBar;
    }

    /**
     * Accessor to virus-count text view
     */
    private TextView getInfectionCountTextView() {
        View infectionCount = findViewById(unnamed.ResourceIds.textViewVirusCount);

        assert infectionCount != null : "virus-count TextView cannot be null";

        return (TextView) infectionCount;
    }

    /**
     * Accessor to scanning message text view
     */
    private TextView getScanMessageTextView() {
        View scanMessage = findViewById(unnamed.ResourceIds.textViewScanMessage);

        assert scanMessage != null : "scan-message TextView cannot be null";

        return (TextView) scanMessage;
    }

    /**
     * Accessor to scanned count text view
     */
    private TextView getScannedCountTextView() {
        View scannedCount = findViewById(unnamed.ResourceIds.textViewScannedCount);

        assert scannedCount != null : "scanned-count TextView cannot be null";

        return (TextView) scannedCount;
    }

    /**
     * Sets color of progress-bar according to bar's current scan-level.
     *
     * @param newLevel the new level to represent
     */
    private void setColor(ScanLevel newLevel) {
        // check if level has changed
        if (level != newLevel) {
            // The drawable is reloaded only when the level changes, not on every progress update.
            level = newLevel;

            ProgressBar progressBar = getActualProgressBar();

            // save old bounds
            Rect oldBounds = progressBar.getProgressDrawable().getBounds();

            // change color by changing the progress drawable
            Drawable newDrawable = getResources().getDrawable(
                    newLevel == ScanLevel.NO_INFECTIONS ? unnamed.ResourceIds.progress_bar_good
                            : unnamed.ResourceIds.progress_bar_bad);

            // A freshly loaded drawable has empty bounds (0,0,0,0). Reapplying the saved bounds
            // keeps the bar drawn at its current size until the next layout.
            progressBar.setProgressDrawable(newDrawable);

            // reapply old bounds
            progressBar.getProgressDrawable().setBounds(oldBounds);
        }
    }

    /**
     * Sets count of discovered infections.
     *
     * @param infectionCount the infection count to set
     */
    private void setInfectionCount(int infectionCount) {
        getInfectionCountTextView().setText(String.valueOf(infectionCount));
    }

    /**
     * Sets maximum of progress-bar.
     *
     * @param max the max-value to set
     */
    private void setMax(int max) {
        getActualProgressBar().setMax(max);
    }

    /**
     * Sets scanning message of progress-bar.
     *
     * @param scanMessage the message to set
     */
    private void setMessage(String scanMessage) {
        getScanMessageTextView().setText(scanMessage);
    }

    /**
     * Sets progress-value of progress-bar.
     *
     * @param progress the progress to set
     */
    private void setProgress(int progress) {
        getActualProgressBar().setProgress(progress);
    }

    /**
     * Sets amount of scanned objects.
     *
     * @param scannedCount the scanned count to be set
     */
    private void setScannedCount(int scannedCount) {
        getScannedCountTextView().setText(String.valueOf(scannedCount));
    }

    /**
     * Sets current scan-progress.
     *
     * @param scanProgress the scan-progress to be set
     */
    public final void setProgress(ScanProgress scanProgress) {
        // A null progress hides the whole bar with GONE and leaves the last values in place.
        if (scanProgress != null) {
            setVisibility(View.VISIBLE);

            int infectionCount = scanProgress.getInfectionCount();

            // Any positive count switches the bar to the bad drawable. Zero switches it back.
            if (infectionCount > 0) {
                setColor(ScanLevel.INFECTIONS);
            } else {
                setColor(ScanLevel.NO_INFECTIONS);
            }

            // Max is set before progress, because ProgressBar clamps progress to the current max.
            // For example, 150 scanned with a new max of 200 would be cut to 100 if the old max
            // were 100.
            setMax(scanProgress.getMax());
            setScannedCount(scanProgress.getScannedCount());
            setInfectionCount(infectionCount);
            // Shows the absolute path of the current file, so getFile() must not return null.
            setMessage(scanProgress.getFile().getAbsolutePath());
            // Progress is the scanned count against max. For example, 40 of 200 fills 20 percent
            // of the bar.
            setProgress(scanProgress.getScannedCount());
        } else {
            setVisibility(View.GONE);
        }
    }
}
