/*
 * Moves the user through the setup screens, using the order from the implementation passed to
 * init, which is read anew on every call. Each step starts the first later entry whose skip
 * condition is not met. When no such entry remains, or the list is empty, finishSetup opens the
 * main screen, finishes every activity in the chain, records the setup as completed and notifies
 * listeners. Setup activities add themselves to the chain when created, so one finish call closes
 * the whole setup stack.
 */
package com.telnolin.android.guicomponents.setup;

import android.app.Activity;
import android.content.Intent;

import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.mainscreen.BasicMainScreen;
import com.telnolin.android.internal.utils.SafeListenerCollection;

/**
 * The SetupActivityOrder decides to which SetupActivity the user is taken next, skipping activities whose
 * skip condition is met, and finishes the setup after the last one.
 * The concrete order is provided via {@link #init(SetupActivityOrderImplementation)}.
 */
public final class SetupActivityOrder
{
    /**
     * Callbacks fired by finishSetup, setAllPoliciesAccepted and mainInitIsFinished respectively.
     */
    public interface Listener
    {
        void onSetupFinished();

        void onAllPoliciesAccepted();

        void onMainInitializedFinished();
    }

    /**
     * Stays null until init runs; getOrder dereferences it, so reading the order before init
     * throws a NullPointerException.
     */
    private static SetupActivityOrderImplementation staticImplementation;
    private static final SetupActivityOrder INSTANCE = new SetupActivityOrder();
    private static volatile boolean isInitialized = false;

    private final SafeListenerCollection<Listener> listeners = SafeListenerCollection.newInstance();
    private final ActivityChain activityChain = new ActivityChain();

    public void addListener(Listener listener)
    {
        listeners.add(listener);
    }

    public void removeListener(Listener listener)
    {
        listeners.remove(listener);
    }

    /**
     * Runs the task once, when the next main initialisation has finished: for an entry that starts
     * the initialisation itself and needs what it sets up.
     */
    public void runOnceMainInitializedFinished(final Runnable task)
    {
        addListener(new Listener()
        {
            @Override
            public void onSetupFinished() {}

            @Override
            public void onAllPoliciesAccepted() {}

            @Override
            public void onMainInitializedFinished()
            {
                // Deregistering before running the task makes it run at most once, even if
                // mainInitIsFinished is called again.
                removeListener(this);
                task.run();
            }
        });
    }

    public static SetupActivityOrder getInstance()
    {
        return INSTANCE;
    }

    /**
     * Locates the caller's class in the order, then starts the next non-skipped entry after it;
     * for example, with [A, B, C] where B's condition is met, calling from A starts C, and calling
     * from C finishes the setup.
     */
    public void goToNextActivity(SetupActivity setupActivity)
    {
        SetupActivityList setupActivityList = getOrder();

        if (!setupActivityList.isEmpty())
        {
            int currentPosition = findCurrentPosition(setupActivityList, setupActivity);
            if (currentPosition >= setupActivityList.size()) // If last activity was reached
            {
                finishSetup(setupActivity);
            }
            else
            {
                boolean goToActivityFound = false;
                currentPosition++;
                goToActivityFound = goToNextNonSkippedActivity(setupActivity, setupActivityList, currentPosition);

                if (!goToActivityFound)  // If last activity was reached
                {
                    finishSetup(setupActivity);
                }
            }
        }
        else
        {
            finishSetup(setupActivity);
        }
    }

    void addActivityToChain(SetupActivity setupActivity)
    {
        activityChain.addActivity(setupActivity);
    }

    void removeActivityFromChain(SetupActivity setupActivity)
    {
        activityChain.removeActivity(setupActivity);
    }

    /**
     * Matches by exact class, so a subclass of a listed activity is not found and the call throws;
     * with duplicate entries the first one wins.
     */
    private static int findCurrentPosition(SetupActivityList setupActivityList, SetupActivity setupActivity)
    {
        int currentPosition = 0;
        boolean currentActivityFound = false;
        while (currentPosition < setupActivityList.size())
        {
            if (setupActivityList.get(currentPosition).getSetupActivity().equals(setupActivity.getClass()))
            {
                currentActivityFound = true;
                break;
            }
            currentPosition++;
        }
        if (!currentActivityFound)
        {
            throw new RuntimeException("Current setup activity not found in activity order");
        }
        return currentPosition;
    }

    /**
     * Returns true once it has started an activity, and false if every entry from position to the
     * end is skipped or position is already past the end.
     */
    private static boolean goToNextNonSkippedActivity(Activity activity, SetupActivityList setupActivityList,
            int position)
    {
        boolean goToActivityFound = false;
        while (position < setupActivityList.size())
        {
            SetupActivityOrderDynamicSkipCondition currentSkipCondition = setupActivityList.get(position).getSkipCondition();
            if (!currentSkipCondition.isMet())
            {
                goToActivity(activity, setupActivityList.get(position).getSetupActivity());
                goToActivityFound = true;
                break;
            }
            position++;
        }
        return goToActivityFound;
    }

    /**
     * Scans from index 0 and finishes the setup at once if every entry is skipped. Accepts any
     * Activity, but finishSetup only finishes the given activity if it is a SetupActivity
     * registered in the chain.
     */
    public void goToFirstActivity(Activity activity)
    {
        SetupActivityList setupActivityList = getOrder();
        boolean initialActivityFound = false;
        if (!setupActivityList.isEmpty())
        {
            initialActivityFound = goToNextNonSkippedActivity(activity, setupActivityList, 0);
        }
        if (!initialActivityFound)
        {
            finishSetup(activity);
        }
    }

    /**
     * Compares only the entry at index 0 and does not evaluate its skip condition, so a skipped
     * first entry still counts as first.
     */
    static boolean isFirst(SetupActivity setupActivity)
    {
        SetupActivityList setupActivityList = getOrder();

        if (setupActivityList.isEmpty())
        {
            return false;
        }

        return setupActivityList.get(0).getSetupActivity().equals(setupActivity.getClass());
    }

    /**
     * Starts the main screen before finishing the chain, so the caller can still launch it even
     * though the caller is itself finished when it is a chained setup activity; the completion
     * flag is set before listeners are notified.
     */
    private void finishSetup(Activity activity)
    {
        Intent intent = new Intent(activity, BasicMainScreen.getConcreteClass());
        // clear the activities above the main screen
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);

        activityChain.finishAllActivities();

        EndConsumerGuiStorage.SETUP_COMPLETED.set(true);
        notifyListenersSetupCompleted();
    }

    private static void goToActivity(Activity activity, Class<? extends SetupActivity> class2Go)
    {
        activity.startActivity(new Intent(activity, class2Go));
    }

    private void notifyListenersAllPoliciesAccepted()
    {
        listeners.iterate(new SafeListenerCollection.ListenerTask<Listener>()
        {
            @Override
            protected void doRun(Listener listener)
            {
                listener.onAllPoliciesAccepted();
            }
        });
    }

    private void notifyListenersSetupCompleted()
    {
        listeners.iterate(new SafeListenerCollection.ListenerTask<Listener>()
        {
            @Override
            protected void doRun(Listener listener)
            {
                listener.onSetupFinished();
            }
        });
    }

    private void notifyListenersMainInitiFinished()
    {
        listeners.iterate(new SafeListenerCollection.ListenerTask<Listener>()
        {
            @Override
            protected void doRun(Listener listener)
            {
                listener.onMainInitializedFinished();
            }
        });
    }

    private static SetupActivityList getOrder()
    {
        return staticImplementation.getOrder();
    }

    public boolean isInitialized()
    {
        return isInitialized;
    }

    /**
     * Replaces any earlier implementation; isInitialized reports only that init has been called at
     * least once.
     */
    public static void init(SetupActivityOrderImplementation setupActivityOrder)
    {
        staticImplementation = setupActivityOrder;
        isInitialized = true;
    }

    /**
     * Stores the flag before notifying, so listeners run after it is set.
     */
    public void setAllPoliciesAccepted()
    {
        EndConsumerGuiStorage.ALL_POLICIES_ACCEPTED.set(true);
        notifyListenersAllPoliciesAccepted();
    }

    /**
     * Only notifies listeners; tasks registered through runOnceMainInitializedFinished run here
     * and remove themselves.
     */
    public void mainInitIsFinished()
    {
        notifyListenersMainInitiFinished();
    }
}
