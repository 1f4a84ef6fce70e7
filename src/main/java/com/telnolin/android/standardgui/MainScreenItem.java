package com.telnolin.android.standardgui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import unnamed.SafetyLevel;
import unnamed.LabelRunnable;
import unnamed.SafetyBarRunnable;
import unnamed.LabelVisibilityRunnable;
import unnamed.InfoLineRunnable;
import unnamed.IconRunnable;
import unnamed.HighlightRunnable;
import unnamed.DisabledRunnable;
import unnamed.ViewUtils;

/**
 * This is the implementation of the element menu within the ScanScreen.
 */
public final class MainScreenItem extends LinearLayout {

    /**
     * This flag is an indicator if this MainScreenItem is disabled. A disabled MainScreenItem is depicted greyed-out.
     */
    private final boolean disabled;

    /**
     * This flag is an indicator if the label line shall be depicted or not.
     */
    private final boolean labelVisible;

    /**
     * This flag is an indicator if the main-screen-item is currently active.
     */
    private boolean active = false;

    /**
     * The image resource id of this MainScreenItem
     */
    private int iconResId;

    /**
     * The Handler object is needed to perform UI updates on the UI thread.
     */
    private final Handler handler = new Handler();

    /**
     * This constructor loads the LAYOUT and sets some properties depending on the values in attrs.xml.
     * 
     * @param context the Context object in which the ScanScreen activity runs
     * @param attrs the attribute set defined in attrs.xml
     */
    public MainScreenItem(Context context, AttributeSet attrs) {
        // Every view change below is posted to the handler, so it is applied after the constructor
        // returns, in the order posted.
        super(context, attrs);

        // some attributes of the MainScreenItem depend on the
        // custom attribute set in resource/values/attrs.xml
        disabled = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto",
                "disabled", false);
        // Attributes are read from the res-auto namespace. Defaults are enabled, label shown, and
        // no icon.
        labelVisible = attrs.getAttributeBooleanValue(
                "http://schemas.android.com/apk/res-auto", "show_label", true);

        // Inflate XML-Resource
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(unnamed.ResourceIds.main_screen_item, this);

        // set the label of the MainScreenItem with the value from the
        // custom attribute set in resource/values/attrs.xml
        String labelAttrValue = ViewUtils.getStringAttribute(this, attrs, "label");
        setLabel(labelAttrValue);

        // should the label line be shown or not?
        showLabel(labelVisible);

        // set the icon of the MainScreenItem with the value from the
        // custom attribute set in resource/values/attrs.xml
        int imageId = attrs.getAttributeResourceValue(
                "http://schemas.android.com/apk/res-auto", "icon", -1);
        // -1 marks a missing icon attribute. iconResId then stays 0, and getIcon returns 0.
        if (imageId != -1) {
            setIcon(imageId);
        }

        // if this MainScreenItem is disabled, depict this item with a greyed
        // out
        // label and Icon
        if (disabled) {
            // Posted after the label and icon runnables, so the greyed-out state is applied on top
            // of them.
            setDisabled();
        }
    }

    /**
     * Convenience method for highlighting MainScreenItem on touch or click
     */
    private void highlight(boolean enable) {
        // new Handler() binds to the looper of the thread that built this item. All of these posts
        // therefore run on that thread, in the order they were posted.
        handler.post(new HighlightRunnable(this, enable));
    }

    /**
     * Depicts a disabled MainScreenItem by setting the label and icon to a greyed out (deactivated) state.
     */
    private void setDisabled() {
        handler.post(new DisabledRunnable(this));
    }

    /**
     * Sets the icon of the ImageView of MainScreenItem.
     *
     * @param newIcon the image resource id
     */
    private void setIcon(int newIcon) {
        // Stored synchronously, so getIcon returns the new id even before the posted IconRunnable
        // has run.
        this.iconResId = newIcon;
        handler.post(new IconRunnable(this, newIcon));
    }

    /**
     * This method is used to set the text of the label line
     *
     * @param newLabel the new text string for the label line
     */
    private void setLabel(String newLabel) {
        handler.post(new LabelRunnable(this, newLabel));
    }

    /**
     * Sets the resource of the progress bar, which is depicting the safety level
     *
     * @param newImageId the resource id
     */
    private void setSafetyLevelBar(int newImageId) {
        handler.post(new SafetyBarRunnable(this, newImageId));
    }

    /**
     * This method is used to depict or hide the MainScreenItem label line.
     *
     * @param show boolean indicator: if true the LabelLine is shown, else not
     */
    private void showLabel(boolean show) {
        handler.post(new LabelVisibilityRunnable(this, show));
    }

    /**
     * Returns the image resource id of the icon of this class instance.
     *
     * @return the image Resource id of the icon
     */
    public final int getIcon() {
        return this.iconResId;
    }

    /**
     * Returns the current activation state of this instance.
     *
     * @return the current activation state
     */
    public final boolean isActive() {
        return active;
    }

    /**
     * Returns the current status of disability.
     *
     * @return true if disabled
     */
    public final boolean isDisabled() {
        return disabled;
    }

    /**
     * sets MainScreenItem active. Don't mix with isSelected!
     *
     * @param active the status to set
     */
    public final void setActive(boolean active) {
        if (!disabled) {
            this.active = active;
            highlight(active);
        }
    }

    /**
     * Sets this MainScreenItem inactive
     */
    public final void setInactive() {
        this.active = false;
        highlight(false);
    }

    /**
     * This method is used to set the text of the info line
     * 
     * @param newInfoLineText the new text string for the info line
     */
    public final void setInfoLine(String newInfoLineText) {
        handler.post(new InfoLineRunnable(this, newInfoLineText));
    }

    /**
     * Sets the main screen item's safety level visually (bar is depicted according to current details level).
     * 
     * @param level the safety level to depict
     */
    public final void setSafetyStatus(SafetyLevel level) {
        // A disabled item always shows the dark grey bar and never reads level. When enabled,
        // level must not be null, and any value other than NOT_SAFE or PARTIALLY_SAFE shows green.
        if (disabled) {
            setSafetyLevelBar(unnamed.ResourceIds.darkgrey);
        } else {
            switch (level) {
                case NOT_SAFE:
                    setSafetyLevelBar(unnamed.ResourceIds.progressBarRed);
                    break;
                case PARTIALLY_SAFE:
                    setSafetyLevelBar(unnamed.ResourceIds.progressBarOrange);
                    break;
                default:
                    setSafetyLevelBar(unnamed.ResourceIds.progressBarGreen);
                    break;
            }
        }
    }
}
