/*
 * A main-screen tile that inflates its own layout and reads its label, label visibility, icon and
 * disabled flag from attributes in the res-auto namespace. Every view change is posted to a
 * Handler created with the view, so updates run later, in the order they were posted. The fields
 * isActive, icon and safetyLevel change at call time, so their getters can return new values
 * before the views show them. A disabled tile ignores setActive, greys its texts, dims its icon
 * and always shows a dark grey safety bar.
 */
package com.telnolin.android.guicomponents;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnolin.android.commonappcomponents.safetystatus.SafetyLevel;

import java.lang.reflect.InvocationTargetException;

public final class MainScreenItem extends LinearLayout
{
    private static final String ATTRIBUTE_ICON = "icon";
    private static final String ATTRIBUTE_LABEL = "label";
    private static final String ATTRIBUTE_SHOW_LABEL = "show_label";
    private static final String ATTRIBUTE_DISABLED = "disabled";
    private boolean isActive = false;
    /**
     * A Handler built without a Looper argument binds to the Looper of the thread that constructs
     * this view, and all posted view updates run there.
     */
    private final Handler handler = new Handler();
    /**
     * This is read once from the disabled attribute in the constructor, and nothing shown changes
     * it later.
     */
    private final boolean isDisabled;
    private final boolean showLabel;
    /**
     * This stays null until setSafetyStatus is called.
     */
    private SafetyLevel safetyLevel;
    /**
     * This holds the resource id of the current icon and stays 0 until setIcon is called.
     */
    private int icon;
    
    public MainScreenItem(Context context, AttributeSet attrs) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
    {
        super(context, attrs);
        
        // A missing disabled attribute defaults to false, and a missing show_label attribute
        // defaults to true.
        isDisabled = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", ATTRIBUTE_DISABLED, false);
        showLabel = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", ATTRIBUTE_SHOW_LABEL, true);
        
        LayoutInflater inflater = (LayoutInflater) context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view creates the children that the posted runnables later find by
        // id: label, icon, infoLine, safety_level and outerContainer.
        inflater.inflate(R.layout.main_screen_item, this);
        
        String label = CustomTextGetter.get(this, attrs, ATTRIBUTE_LABEL);
        setLabel(label);
        
        showLabel(showLabel);
        // A value of -1 means the icon attribute is absent; setIcon is then skipped and the icon
        // field stays 0.
        final int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", ATTRIBUTE_ICON, -1);
        if(resId != -1)
            setIcon(resId);
        
        // This is posted after the label, visibility and icon runnables queued above, so the
        // greying runs after them.
        if(isDisabled)
            setDisabled();
    }
    
    public boolean isDisabled()
    {
        return isDisabled;
    }
    
    public void setActive(final boolean isActive)
    {
        // For a disabled tile neither the flag nor the highlight changes.
        if(!isDisabled)
        {
            this.isActive = isActive;
            highlight(isActive);
        }
    }

    /**
     * Unlike setActive, this clears the flag and the highlight even on a disabled tile.
     */
    public void setInactive()
    {
        this.isActive = false;
        highlight(false);
    }
    public void setLabel(final String label)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                ((TextView)findViewById(R.id.label)).setText(label);
            }
        });
    }
    private void setSafetyLevelBar(final int safetyLevelBarColor)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                findViewById(R.id.safety_level).setBackgroundResource(safetyLevelBarColor);
            }
        });
    }
    private void showLabel(final boolean show)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                final TextView textView = ((TextView)findViewById(R.id.label));
                if(show)
                    textView.setVisibility(VISIBLE);
                else
                    textView.setVisibility(GONE);
            }
        });
    }
    public void setInfoLine(final String infoLine)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                final TextView textView = ((TextView)findViewById(R.id.infoLine));
                // A null infoLine keeps the old text, and the update is skipped when the inflated
                // layout has no infoLine view.
                if(infoLine != null && textView != null)
                    textView.setText(infoLine);
            }
        });
    }
    public int getIcon()
    {
        return icon;
    }
    public void setIcon(final int icon)
    {
        // The id is stored at once, so getIcon returns the new id even before the posted runnable
        // updates the ImageView.
        this.icon = icon;
        
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                final ImageView imageView = (ImageView)findViewById(R.id.icon);
                imageView.setImageResource(icon);
            }
        });
    }
    private void highlight(final boolean highlight)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                final View outerContainer = findViewById(R.id.outerContainer);
                // Active tiles get the soft_white background; inactive tiles get background
                // resource 0, which removes the background.
                if(highlight)
                    outerContainer.setBackgroundColor(getResources().getColor(R.color.soft_white));
                else
                    outerContainer.setBackgroundResource(0);
            }
        });
    }
    public boolean isActive()
    {
        return isActive;
    }
    private void setDisabled()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                final TextView label = ((TextView)findViewById(R.id.label));
                final ImageView icon = (ImageView)findViewById(R.id.icon);
                final TextView infoLine = ((TextView)findViewById(R.id.infoLine));
                label.setTextColor(getContext().getResources().getColor(R.color.darkgrey));
                if(infoLine != null)
                	infoLine.setTextColor(getContext().getResources().getColor(R.color.darkgrey));
                // setImageAlpha takes values from 0 to 255, so 125 draws the icon at a little
                // under half opacity.
                icon.setImageAlpha(125);
            }
        });
    }
    
    public SafetyLevel getSafetyLevel()
    {
        return safetyLevel;
    }
    
    public void setSafetyStatus(final SafetyLevel safetyLevel)
    {
        // The level is stored before the disabled check, so getSafetyLevel returns the given level
        // even for a disabled tile whose bar stays grey.
        this.safetyLevel = safetyLevel;
        // The disabled state takes priority: the bar is dark grey whatever level is passed.
        if(isDisabled)
            setSafetyLevelBar(R.color.darkgrey);
        else
            switch(safetyLevel)
            {
            case WARNINGS_DISABLED:
                setSafetyLevelBar(R.color.darkgrey);
                break;
            case PARTIALLY_SAFE:
                setSafetyLevelBar(R.color.ik_orange);
                break;
            case NOT_SAFE:
                setSafetyLevelBar(R.color.ik_red);
                break;
            // SAFE and any level without its own case both produce the green bar.
            case SAFE:
            default:
                setSafetyLevelBar(R.color.ik_green);
                break;
            }
    }
}
