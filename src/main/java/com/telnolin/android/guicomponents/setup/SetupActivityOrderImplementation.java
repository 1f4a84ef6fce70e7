/*
 * Supplies the setup order; subclasses implement doGetOrder, which is called on every lookup.
 */
package com.telnolin.android.guicomponents.setup;

public abstract class SetupActivityOrderImplementation
{
    final SetupActivityList getOrder()
    {
        return doGetOrder();
    }

    protected abstract SetupActivityList doGetOrder();
}
