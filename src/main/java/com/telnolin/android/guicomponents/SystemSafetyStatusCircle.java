/*
 * A square compound view with a circular progress indicator colored by safety level, a status
 * symbol, a title, an info line, a status button and license text with an upgrade link. onMeasure
 * gives both dimensions the smaller of the offered sizes, so the circle stays round. Each public
 * setter looks up its child view by id on every call. The set method combines the color and symbol
 * update with the title.
 */
package com.telnolin.android.guicomponents;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.telnolin.android.commonappcomponents.safetystatus.SafetyLevel;

public final class SystemSafetyStatusCircle extends LinearLayout
{
    private ProgressBar getActualProgressCircle()
    {
        return (ProgressBar) findViewById(R.id.progressBar);
    }

    private Button getSystemSafetyStatusButton()
    {
        return (Button) findViewById(R.id.button_system_status);
    }

    /**
     * The title view returned here is the same one setTitle writes to, so the click listener for
     * the text and the title share a view.
     */
    private View getSystemSafetyStatusText()
    {
        return findViewById(R.id.textView_inside_circle_title);
    }

    private View getSystemSafetyStatusSymbol()
    {
        return findViewById(R.id.system_status_symbol);
    }

    private TextView getLicenseInfoText()
    {
        return (TextView) findViewById(R.id.mainScreenLicenseStatus);
    }

    private TextView getLicenseUpgradeText()
    {
        return (TextView) findViewById(R.id.mainScreenUpgradeLink);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        final View licenseInfoLayout = findViewById(R.id.mainScreenLicenseStatusLayout);
        // The license layout is measured at its natural size, with no constraint, before the
        // square pass.
        licenseInfoLayout.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

        // For example, an offer of 1080 wide by 900 tall gives a 900 by 900 square.
        final int desiredDiameter = Math.min(measuredWidth, measuredHeight);
        final int widthMeasureSpecSquare = MeasureSpec.makeMeasureSpec(desiredDiameter, MeasureSpec.EXACTLY);
        final int heightMeasureSpecSquare = MeasureSpec.makeMeasureSpec(desiredDiameter, MeasureSpec.EXACTLY);

        // EXACTLY specs make the LinearLayout lay out its children inside that square.
        super.onMeasure(widthMeasureSpecSquare, heightMeasureSpecSquare);
    }

    public SystemSafetyStatusCircle(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.system_safety_status, this);
    }

    public void setSystemSafetyStatusSymbolClickListener(View.OnClickListener listener)
    {
        getSystemSafetyStatusSymbol().setOnClickListener(listener);
    }

    public void setSystemSafetyStatusButtonClickListener(View.OnClickListener listener)
    {
        getSystemSafetyStatusButton().setOnClickListener(listener);
    }

    public void setSystemSafetyStatusTextClickListener(View.OnClickListener listener)
    {
        getSystemSafetyStatusText().setOnClickListener(listener);
    }

    public void setLicenseUpgradeTextClickListener(View.OnClickListener listener)
    {
        getLicenseUpgradeText().setOnClickListener(listener);
    }

    public void setLicenseInfoTextClickListener(View.OnClickListener listener)
    {
        getLicenseInfoText().setOnClickListener(listener);
    }

    public void setSystemSafetyStatusButtonText(String text)
    {
        getSystemSafetyStatusButton().setText(text);
    }

    public void enableSystemSafetyStatusButton(boolean enabled)
    {
        getSystemSafetyStatusButton().setEnabled(enabled);
    }
    
    public void enableSystemSafetyStatusButtonVisibility(boolean show)
    {
        getSystemSafetyStatusButton().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setLicenseInfoText(String text)
    {
        getLicenseInfoText().setText(text);
    }

    public void setLicenseUpgradeText(String text)
    {
        final TextView licenseUpgradeText = getLicenseUpgradeText();
        final SpannableString spannable = new SpannableString(text);
        // The underline covers the whole text, from index 0 to its length.
        spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), 0);
        licenseUpgradeText.setText(spannable);
    }

    public void showLicenseUpgradeText(boolean show)
    {
        getLicenseUpgradeText().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title)
    {
        ((TextView) findViewById(R.id.textView_inside_circle_title)).setText(title);
    }

    public void setFirstInfoLine(String text)
    {
        ((TextView) findViewById(R.id.textView_last_scan)).setText(text);
    }

    public void setProgress(long max, long progress)
    {
        // The long arguments are narrowed to int, which ProgressBar requires; for example, a max
        // of 100 and a progress of 40 fill 40% of the circle.
        getActualProgressCircle().setMax((int) max);
        getActualProgressCircle().setProgress((int) progress);
    }

    public void init()
    {
        // Progress equal to max draws a full circle.
        setProgress(100, 100);
    }

    public void setSafetyStatusCircleColorAndSymbol(SafetyLevel safetyLevel)
    {
    	Drawable circularProgressBarSafetyStatusDrawable = null;
    	// Every branch of the switch, default included, overwrites this -1.
    	int systemSafetyStatusSymbolResId = -1;
    	switch(safetyLevel)
    	{
    	case SAFE:
    		circularProgressBarSafetyStatusDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.circular_progress_bar_green, null);
    		systemSafetyStatusSymbolResId = R.drawable.icon_check;
    		break;
    	case PARTIALLY_SAFE:
    		circularProgressBarSafetyStatusDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.circular_progress_bar_orange, null);
    		systemSafetyStatusSymbolResId = R.drawable.icon_warning;
    		break;
    	case NOT_SAFE:
    		circularProgressBarSafetyStatusDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.circular_progress_bar_red, null);
    		systemSafetyStatusSymbolResId = R.drawable.icon_exclamation;
    		break;
    	// Any other level, such as WARNINGS_DISABLED, looks like SAFE: a green circle with a
    	// check.
    	default:
    		circularProgressBarSafetyStatusDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.circular_progress_bar_green, null);
    		systemSafetyStatusSymbolResId = R.drawable.icon_check;
    	}
    	ImageView systemSafetyStatusSymbol = (ImageView) findViewById(R.id.system_status_symbol);
    	systemSafetyStatusSymbol.setImageResource(systemSafetyStatusSymbolResId);

        // The progress drawable is replaced after the symbol is set.
        getActualProgressCircle().setProgressDrawable(circularProgressBarSafetyStatusDrawable);
    }

    public void set(SafetyLevel safetyLevel, String infoText)
    {
    	// The color and symbol are updated first, then infoText becomes the title.
    	setSafetyStatusCircleColorAndSymbol(safetyLevel);
        setTitle(infoText);
    }
}
