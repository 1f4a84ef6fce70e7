/*
 * An immutable pair of a setup activity class and the condition under which SetupActivityOrder
 * skips it. SetupActivityList creates one per added entry, and the order compares its class
 * against the running activity's class.
 */
package com.telnolin.android.guicomponents.setup;

final class SetupActivityOrderListElement
{
    private final Class<? extends SetupActivity> setupActivity;
    private final SetupActivityOrderDynamicSkipCondition skipCondition;

    SetupActivityOrderListElement(Class<? extends SetupActivity> setupActivity, SetupActivityOrderDynamicSkipCondition
            skipCondition)
    {
        this.setupActivity = setupActivity;
        this.skipCondition = skipCondition;
    }

    Class<? extends SetupActivity> getSetupActivity()
    {
        return setupActivity;
    }

    SetupActivityOrderDynamicSkipCondition getSkipCondition()
    {
        return skipCondition;
    }
}
