/*
 * Keeps setup screens in the order they are added, each paired with a skip condition, for
 * SetupActivityOrder to read by index. Building the list is public; reading it is package-private.
 */
package com.telnolin.android.guicomponents.setup;

import java.util.ArrayList;
import java.util.List;

public final class SetupActivityList
{
    /**
     * A shared default whose doIsMet returns false, so entries added without a condition are never
     * skipped.
     */
    private static final SetupActivityOrderDynamicSkipCondition NO_CONDITION
            = new SetupActivityOrderDynamicSkipCondition();
    private final List<SetupActivityOrderListElement> wrappedList;

    public SetupActivityList()
    {
        wrappedList = new ArrayList<>();
    }

    public void add(Class<? extends SetupActivity> setupActivity)
    {
        add(setupActivity, NO_CONDITION);
    }

    public void add(Class<? extends SetupActivity> setupActivity, SetupActivityOrderDynamicSkipCondition
            skipCondition)
    {
        // Duplicate classes are kept, but lookups by class stop at the first match.
        wrappedList.add(new SetupActivityOrderListElement(setupActivity, skipCondition));
    }

    boolean isEmpty()
    {
        return wrappedList.isEmpty();
    }

    SetupActivityOrderListElement get(int position)
    {
        return wrappedList.get(position);
    }

    int size()
    {
        return wrappedList.size();
    }
}
