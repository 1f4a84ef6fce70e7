/*
 * A compound view that inflates a progress bar plus text views for the current file path, scanned
 * count and infection count, and fills them from a ScanProgress snapshot. The public setProgress
 * is the only update entry. A null snapshot hides the whole view; a non-null one shows it and
 * updates every field. The bar's drawable is replaced only when the infection state changes, and
 * oldInfectionColor tracks that state between calls.
 */
package com.telnolin.android.guicomponents;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnolin.android.malwaredetection.ScanProgress;

/**
 * 
 * Displays the progress of a scan and colours the progress bar according to
 * whether infections were found during this scan.
 * 
 */
public final class ScanProgressBar extends LinearLayout
{
    private enum InfectionColor{NO_INFECTIONS,INFECTIONS};

    /**
     * This starts at NO_INFECTIONS, so a first snapshot without infections keeps the drawable that
     * the layout provides.
     */
    private InfectionColor oldInfectionColor = InfectionColor.NO_INFECTIONS;
    
    public ScanProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.scan_progress_bar, this);
        // Single-line mode keeps a long file path on one line.
        getScanMessageTextView().setSingleLine(true);
    }
    
    private ProgressBar getActualProgressBar()
    {
        return (ProgressBar) findViewById(R.id.actualProgressBar);
    }
    
    public void setProgress(ScanProgress progress)
    {
        if(progress != null)
        {
            setVisibility(View.VISIBLE);
            int infectionsFoundDuringThisScan = progress.getInfectionsFoundDuringThisScan();
            // For example, 0 infections keeps the good drawable, while 3 switches to the bad one.
            if(infectionsFoundDuringThisScan > 0)
                setColor(InfectionColor.INFECTIONS);
            else
                setColor(InfectionColor.NO_INFECTIONS);
            // The maximum is set before the progress so the position is clamped against the new
            // maximum, not the old one.
            setMax(progress.getMax());
            setScannedCount(progress.getScannedCount());
            setInfectionCount(infectionsFoundDuringThisScan);
            // A snapshot without a file clears the message instead of leaving the previous path
            // showing.
            if(progress.getFilePath() != null)
                setMessage(progress.getFilePath().getAbsolutePath());
            else
                setMessage("");
            // This calls the private int overload, which makes the scanned count the bar's
            // position.
            setProgress(progress.getScannedCount());
        }
        else
            setVisibility(View.GONE);
    }
    
    private void setColor(InfectionColor infectionColor)
    {
        // An unchanged state returns early, so the drawable is not reloaded on every update.
        if(oldInfectionColor == infectionColor)
            return;
        oldInfectionColor = infectionColor;
        ProgressBar progressBar = getActualProgressBar();
        // A newly loaded drawable has empty bounds; copying the old bounds lets it draw at the
        // bar's current size right away.
        Rect bounds = progressBar.getProgressDrawable().getBounds();
        progressBar.setProgressDrawable(getResources().getDrawable(infectionColor == InfectionColor.NO_INFECTIONS ? R.drawable.progress_bar_good:R.drawable.progress_bar_bad));
        progressBar.getProgressDrawable().setBounds(bounds);
    }

    private void setMax(int max)
    {
        getActualProgressBar().setMax(max);
    }

    private void setProgress(int progress)
    {
        getActualProgressBar().setProgress(progress);
    }
    
    private void setMessage(String message)
    {
        getScanMessageTextView().setText(message);
    }
    
    private void setScannedCount(int scannedCount)
    {
        getScannedCountTextView().setText(String.valueOf(scannedCount));
    }
    
    private void setInfectionCount(int infectionCount)
    {
        getInfectionCountTextView().setText(String.valueOf(infectionCount));
    }
    
    private TextView getScanMessageTextView()
    {
        return (TextView) findViewById(R.id.textViewScanMessage);
    }
    
    private TextView getScannedCountTextView()
    {
        return (TextView) findViewById(R.id.textViewScannedCount);
    }
    
    private TextView getInfectionCountTextView()
    {
        return (TextView) findViewById(R.id.textViewVirusCount);
    }
}
