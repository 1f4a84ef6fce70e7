/*
 * Base activity for a main screen that lists items and shows one fragment at a time through a
 * FragmentNavigator. Its presenter and navigator are built at construction from static state, so
 * configure must run before the first instance is created. onScreenCreated reopens the fragment
 * whose class name onSaveState stored, or shows the standard fragment, then routes the launch
 * intent; onResumeScreen checks setup, routes the intent again and calls the subclass hooks in a
 * fixed order. The presenter's map from item view id to fragment class drives item clicks,
 * navigateToItem and highlighting, and the BackStack entries decide whether the action bar shows
 * the up arrow.
 */
package com.telnolin.android.endconsumergui.mainscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.telnolin.android.endconsumergui.EndConsumerGuiStorage;
import com.telnolin.android.endconsumergui.TorrilixActivity;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.standardgui.MainScreenItem;

import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Set;

import unnamed.ActionBarIconClickListener;
import unnamed.AccessChecker;
import unnamed.BackStack;
import unnamed.ContentUpdateListener;
import unnamed.ContentUpdateTask;
import unnamed.FragmentNavigator;
import unnamed.IntentRouter;
import unnamed.LayoutBuilderFactory;
import unnamed.ResourceIds;
import unnamed.ScreenPresenter;
import unnamed.SetupLauncher;
import unnamed.StartupTask;
import unnamed.ViewUtils;

public abstract class BasicMainScreen
    extends TorrilixActivity
    implements FragmentManager.OnBackStackChangedListener,
               ContentUpdateListener
{
    /**
     * Set once through setConcreteClass, whose assertion rejects a second set when assertions are
     * enabled.
     */
    private static Class concreteClass;
    private static LayoutBuilderFactory layoutBuilderFactory;
    private static Class standardFragmentClass;

    /**
     * Reads the static factory during construction, so a factory passed to configure later does
     * not reach instances that already exist.
     */
    private final ScreenPresenter presenter = LayoutBuilderFactory.create(layoutBuilderFactory, this);
    /**
     * Keys are Integer item view ids and values are fragment classes; onItemClicked,
     * navigateToItem and highlightItemFor all look up here.
     */
    private final Map fragmentClasses = ScreenPresenter.getFragmentClasses(presenter);

    private final Handler handler = new Handler();

    /**
     * Kept apart from handler so onCleanup can drop every pending content-update task with
     * removeCallbacksAndMessages(null) without touching the startup handler.
     */
    private final Handler delayedHandler = new Handler();
    /**
     * Only its entries list is read here: updateHomeButton checks its size, and reset and
     * clearBackStack empty it.
     */
    private final BackStack backStack = new BackStack(this);

    /**
     * Takes the standard fragment class as it stands at construction time, like presenter.
     */
    public final FragmentNavigator navigator = new FragmentNavigator(this, standardFragmentClass);

    //===========================UNSORTED============================

    protected abstract void setupViews();

    /**
     * Called first in onPauseScreen, the counterpart of incrementActiveCount in onResumeScreen.
     */
    protected abstract void decrementActiveCount();

    /**
     * Called last in onPauseScreen, after the navigator has paused.
     */
    protected abstract void initFragments();

    protected abstract void incrementActiveCount();

    protected abstract void initNavigation();

    protected abstract void initListeners();

    /**
     * Called last in reset, after the navigator, back stack and action bar have been reset.
     */
    protected abstract void updateUi();

    /**
     * Called from onItemClicked after the presenter's static hook when a disabled item is tapped.
     */
    protected abstract void onDisabledItemClicked();

    //===========================ONCREATE============================

    @Override protected final void onScreenCreated(Bundle savedInstanceState)
    {
        // onResumeScreen registers again and onCleanup unregisters.
        AccessChecker.getInstance().register(this);

        ScreenPresenter.onCreate(presenter);

        //restore from bundle
        if (savedInstanceState != null && savedInstanceState.containsKey("currentFragment"))
        {
            // Same key that onSaveState writes, so a recreated activity reopens the fragment that
            // was current.
            String fragmentClassName = savedInstanceState.getString("currentFragment");
            assert fragmentClassName != null : "fragment class name cannot be null";

            try
            {
                // A class that is not an TorrilixFragment makes asSubclass throw ClassCastException,
                // which is not caught here.
                Class fragmentClass = Class.forName(fragmentClassName).asSubclass(TorrilixFragment.class);
                navigator.showFragment(fragmentClass, true);
            }
            catch (ClassNotFoundException e)
            {
                // An unresolvable class name is only logged; the standard fragment is not shown as
                // a fallback here.
                Log.e("Cannot load fragment " + fragmentClassName, e);
            }
        }
        else
        {
            // Fresh start, or a saved state with no current fragment.
            navigator.showStandardFragment();
        }

        // Runs after the initial fragment is chosen; onResumeScreen and onNewIntent pass intents
        // through the same call.
        IntentRouter.route(navigator, getIntent());

        // From here on onBackStackChanged refreshes the up arrow whenever the fragment manager's
        // stack changes.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        updateHomeButton();

        setActionBarIcon(currentMenuIndex);
        ActionBarIconClickListener iconClickListener = new ActionBarIconClickListener(this);
        findViewById(ResourceIds.actionbar_icon).setOnClickListener(iconClickListener);

        setActionBarTitle(currentScreenName);
        setActionBarIconVisible(true);
    }

    //===========================ONRESUME============================

    @Override protected final void onResumeScreen()
    {
        AccessChecker.getInstance().register(this);

        // The stored value is unboxed; when setup is not complete the setup launcher starts and
        // the startup task is skipped, but the rest of resume still runs.
        if (!(Boolean) EndConsumerGuiStorage.SETUP_COMPLETED.getValue())
        {
            Log.i("Setup not completed, starting setup process");
            SetupLauncher.getInstance().start(this);
        }
        else if (ViewUtils.needsStartupTask(this) && hasActiveFragment())
        {
            // Posted rather than run, so the task executes after onResumeScreen has returned.
            handler.post(new StartupTask(this));
        }
        setupViews();

        IntentRouter.route(navigator, getIntent());

        // Order: count up, listeners, navigator resume, navigation, then presenter resume and
        // refresh.
        incrementActiveCount();
        initListeners();
        navigator.onResume();
        initNavigation();

        ScreenPresenter.onResume(presenter);
        presenter.refresh();

        invalidateOptionsMenu(); // re-create options menu entries
    }

    @Override public final void onBackPressed()
    {
        // Uses the fragment manager's count, not the BackStack entries that updateHomeButton
        // checks.
        boolean fragmentShown = getSupportFragmentManager().getBackStackEntryCount() != 0;
        // Without an active fragment the current fragment is never read. Example: manager count 2,
        // active fragment of the standard class, so the condition is false and the activity
        // finishes; any other active class goes back to the standard fragment.
        if (fragmentShown && (!hasActiveFragment() || !navigator.getCurrentFragment().getClass().equals(getStandardFragmentClass())))
        {
            setActionBarTitle(currentScreenName);
            if (hasActiveFragment())
            {
                popFragment();
            }
            else
            {
                // Stack has entries but no fragment is active, so the navigator steps back itself.
                navigator.navigateBack();
            }
        }
        else
        {
            finish();
        }
    }

    @Override public void onBackStackChanged()
    {
        updateHomeButton();
    }

    public final void onItemClicked(View view)
    {
        //hide keyboard if visible
        if (getCurrentFocus() != null)
        {
            // Hides the keyboard before the screen changes so it does not stay over the new
            // fragment.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // The clicked view must be a direct child of a MainScreenItem, or the cast throws
        // ClassCastException.
        MainScreenItem item = (MainScreenItem) view.getParent();

        if (item.isDisabled())
        {
            item.getId();
            // Static presenter hook first, then the subclass hook.
            ScreenPresenter.onDisabledItemClicked();
            item.getId();

            onDisabledItemClicked();
        }
        else
        {
            // The item's view id selects the fragment class in fragmentClasses.
            navigator.showFragment((Class) fragmentClasses.get(item.getId()), true);
            updateHomeButton();
        }
    }

    @Override protected final void onNewIntent(Intent intent)
    {
        IntentRouter.route(navigator, intent);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Home restores title and icon, returns to the standard fragment when one is active,
            // and leaves the result to the superclass; any other item goes to the presenter.
            case android.R.id.home:
                setActionBarTitle(currentScreenName);
                setActionBarIconVisible(true);
                if (hasActiveFragment()) popFragment();
                return super.onOptionsItemSelected(item);
            default:
                return presenter.handleOptionsItem();

        }
    }

    @Override public boolean onSupportNavigateUp()
    {
        navigator.navigateBack();
        return true;
    }

    /**
     * Results reach only a current fragment that is an TorrilixFragment.
     */
    @Override protected final void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A null or foreign fragment fails the instanceof check and the result is dropped.
        Fragment currentFragment = navigator.getCurrentFragment();
        if (currentFragment instanceof TorrilixFragment)
        {
            ((TorrilixFragment) currentFragment).deliverActivityResult(requestCode, resultCode, data);
        }
    }

    @Override public final void onContentUpdated()
    {
        // Posted on delayedHandler so onCleanup can cancel updates that have not yet run.
        delayedHandler.post(new ContentUpdateTask(this));
    }

    @Override protected final void onPauseScreen()
    {
        decrementActiveCount();
        navigator.onPause();
        initFragments();
    }

    @Override protected final void onSaveState(Bundle outState)
    {
        Fragment currentFragment = navigator.getCurrentFragment();
        if (currentFragment != null)
        {
            assert currentFragment instanceof TorrilixFragment : "current fragment must be TorrilixFragment";
            // Fully qualified name, as Class.forName in onScreenCreated needs; with no current
            // fragment nothing is written and a recreated screen shows the standard fragment.
            outState.putString("currentFragment", currentFragment.getClass().getName());
        }
    }

    @Override protected final void onCleanup()
    {
        AccessChecker.getInstance().unregister(this);
        // Null token removes every callback and message queued on delayedHandler.
        delayedHandler.removeCallbacksAndMessages(null);
        ScreenPresenter.onCleanup(presenter);
    }

    public final BackStack getBackStack()
    {
        return backStack;
    }

    public final boolean hasActiveFragment()
    {
        return navigator.hasActiveFragment();
    }

    public final void updateHomeButton()
    {
        // Example: one entry shows the up arrow, zero entries hide it.
        boolean canGoBack = backStack.entries.size() > 0;

        getSupportActionBar().setDisplayHomeAsUpEnabled(canGoBack);
    }

    public final void popFragment()
    {
        // Going back always lands on the standard fragment, not on the previous one.
        navigator.showStandardFragment();
    }

    @Override protected final int getContentLayoutId()
    {
        // MainScreenFragment takes its layout from here; getContentLayoutId2 asks the presenter
        // instance instead.
        return ScreenPresenter.getLayoutId(presenter, this);
    }

    protected final int getContentLayoutId2()
    {
        return presenter.getContentLayoutId();
    }

    public final void pushFragment(final Class fragmentClass)
    {
        assert fragmentClass != null : "fragment class cannot be null";

        // An abstract class cannot be instantiated; this is caught only when assertions are
        // enabled.
        assert !Modifier.isAbstract(fragmentClass.getModifiers()) : "fragment class cannot be abstract";

        navigator.showFragment(fragmentClass, true);
    }

    public final void showFragment(final Class fragmentClass)
    {
        // Same navigator call as pushFragment, with the flag false and without the checks.
        navigator.showFragment(fragmentClass, false);
    }

    public final void reset()
    {
        navigator.clear();
        // With both emptied, updateHomeButton below hides the up arrow.
        backStack.entries.clear();

        // update back button
        updateHomeButton();

        setActionBarTitle(currentScreenName);
        setActionBarIconVisible(true);

        updateUi();
    }

    public static Class getConcreteClass()
    {
        assert concreteClass != null : "concrete class cannot be null";
        return concreteClass;
    }

    public final void restart()
    {
        // Reuses the current intent so the new instance receives the same action and extras; this
        // one finishes first.
        final Intent restartIntent = getIntent();

        finish();

        startActivity(restartIntent);
    }

    public final void clearBackStack()
    {
        // Does not refresh the up arrow; replaceFragment relies on openFragmentWithData calling
        // updateHomeButton afterwards.
        backStack.entries.clear();
    }

    public final void openItem(int itemId)
    {
        navigateToItem(itemId);
    }

    /**
     * Package-private, reached from TorrilixFragment.openFragmentWithData.
     */
    final void openFragmentWithData(Class fragmentClass, Object data)
    {
        navigator.showFragment(fragmentClass, true, data);
        // The navigator may have changed the back stack, so the up arrow is recomputed.
        updateHomeButton();
    }

    public final void setItemInfoLine(int itemId, String infoLine)
    {
        // Searches the whole activity hierarchy; an id not found leaves everything unchanged.
        MainScreenItem item = (MainScreenItem) findViewById(itemId);
        if (item != null)
        {
            item.setInfoLine(infoLine);
        }
    }

    public final void highlightItemFor(Class fragmentClass)
    {
        // Does nothing while no fragment is active.
        if (hasActiveFragment())
        {
            assert fragmentClass != null : "fragment class cannot be null";
            // Each matching entry is activated in turn; if two ids map to the same class, the last
            // one iterated stays active because activateItem deactivates the others.
            for (Map.Entry entry : (Set<Map.Entry>) fragmentClasses.entrySet())
            {
                int itemId = ((Integer) entry.getKey()).intValue();
                Class classFromMap = (Class) entry.getValue();
                if (classFromMap.equals(fragmentClass))
                {
                    activateItem(itemId);
                }
            }
        }
    }

    protected final boolean navigateToItem(int itemId)
    {
        // An id missing from the map gives null and the method returns false without navigating.
        Class fragmentClass = (Class) fragmentClasses.get(itemId);
        if (fragmentClass != null)
        {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            navigator.showFragment(fragmentClass, true);
            return true;
        }
        return false;
    }

    /**
     * Must run before any instance is constructed, because the fields read both values at
     * construction.
     */
    public static void configure(LayoutBuilderFactory layoutBuilderFactory, Class standardFragmentClass)
    {
        assert layoutBuilderFactory != null : "layout builder factory cannot be null";
        assert standardFragmentClass != null : "standard fragment class cannot be null";

        BasicMainScreen.layoutBuilderFactory = layoutBuilderFactory;
        BasicMainScreen.standardFragmentClass = standardFragmentClass;
    }

    public static ViewGroup getItemsWrapperOf(BasicMainScreen b)
    {
        return b.findItemsWrapper();
    }

    public static FragmentNavigator getFragmentNavigator(BasicMainScreen b)
    {
        return b.navigator;
    }

    public static void setConcreteClass(Class concreteClass)
    {
        assert concreteClass != null : "concrete class to be set cannot be null";
        // Rejects a second call when assertions are enabled.
        assert BasicMainScreen.concreteClass == null : "concrete class must be null";
        BasicMainScreen.concreteClass = concreteClass;
    }

    public static final Class getStandardFragmentClass()
    {
        return standardFragmentClass;
    }

    public abstract MainScreenItem createMainScreenItem();

    //===========================PRIVATE============================

    private void activateItem(int itemId)
    {
        ViewGroup itemsWrapper = findItemsWrapper();
        if (itemsWrapper != null)
        {
            View item = itemsWrapper.findViewById(itemId);
            if (item != null)
            {
                assert item instanceof MainScreenItem : "item must be MainScreenItem";
                ((MainScreenItem) item).setActive(true);
                // Every other MainScreenItem child of the wrapper is deactivated, so at most one
                // stays active; non-item children are skipped.
                int childCount = itemsWrapper.getChildCount();
                for (int i = 0; i < childCount; i++)
                {
                    View child = itemsWrapper.getChildAt(i);
                    if (child instanceof MainScreenItem && child != item)
                    {
                        ((MainScreenItem) child).setInactive();
                    }
                }
            }
        }
    }

    private ViewGroup findItemsWrapper()
    {
        // Returns null while the main-screen fragment or its view does not yet exist.
        Fragment mainScreenFragment = getSupportFragmentManager().findFragmentById(
                ResourceIds.mainscreen_fragment);
        if (mainScreenFragment != null)
        {
            View rootView = mainScreenFragment.getView();
            if (rootView != null)
            {
                return (ViewGroup) rootView.findViewById(ResourceIds.mainScreenItemsWrapper);
            }
        }
        return null;
    }
}
