/*
 * Decides whether a setup entry is skipped; subclasses override doIsMet, and the base is never
 * met.
 */
package com.telnolin.android.guicomponents.setup;

public class SetupActivityOrderDynamicSkipCondition
{
    public final boolean isMet()
    {
        return doIsMet();
    }

    protected boolean doIsMet()
    {
        return false;
    }
}
