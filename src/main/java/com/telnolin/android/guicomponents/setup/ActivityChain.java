package com.telnolin.android.guicomponents.setup;

import com.telnolin.android.guicomponents.TorrilixActivity;
import com.telnolin.android.internal.utils.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A set of activities that can be finished at once via {@link #finishAllActivities()}, for example when
 * the {@link SetupActivityOrder} finishes the setup.
 */
final class ActivityChain
{
    /**
     * The set is synchronized, but each method still holds its lock so the add/remove check with
     * its log and the whole iteration in finishAllActivities happen as one step.
     */
    private final Set<TorrilixActivity> activities = Collections.synchronizedSet(new HashSet<TorrilixActivity>());

    void addActivity(TorrilixActivity activity)
    {
        synchronized (activities)
        {
            if (!activities.add(activity))
            {
                Log.w("Activity (" + activity.getActivityLogName() + ") was not added because it already existed");
            }
        }
    }

    void removeActivity(TorrilixActivity activity)
    {
        synchronized (activities)
        {
            if (!activities.remove(activity))
            {
                Log.w("Activity (" + activity.getActivityLogName() + ") was not removed because it had not been added");
            }
        }
    }

    void finishAllActivities()
    {
        synchronized (activities)
        {
            // Activities that are already finishing are skipped so finish() is not called on them
            // a second time.
            for (TorrilixActivity activity : activities)
            {
                if (!activity.isFinishing())
                {
                    activity.finish();
                }
            }
            // the finished activities are no longer part of the chain
            activities.clear();
        }
    }
}
