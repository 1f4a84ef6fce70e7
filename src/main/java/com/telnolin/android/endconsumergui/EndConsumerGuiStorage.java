/*
 * Defines three observable keys for the GUI, each created with a false default and registered with
 * one private singleton ObservableStorage. The keys are created in static initializers, so the
 * storage field must stay declared above them or register would be called on null. onValueChanged
 * ignores changes.
 */
package com.telnolin.android.endconsumergui;

import com.telnolin.android.commonappcomponents.ObservableKey;

import unnamed.ObservableKeyFactory;
import unnamed.ObservableStorage;

public final class EndConsumerGuiStorage extends ObservableStorage {
  private static final EndConsumerGuiStorage storage = new EndConsumerGuiStorage();

  public static final ObservableKey LAUNCH_GUI_AT_NEXT_PROCESS_START = storage.register(ObservableKeyFactory.create(withPackagePrefix("LAUNCH_GUI_AT_NEXT_PROCESS_START"), false));
  public static final ObservableKey SETUP_COMPLETED = storage.register(ObservableKeyFactory.create(withPackagePrefix("SETUP_COMPLETED"), false));

  public static final ObservableKey FIRST_UPDATE_RUNNING_DIALOG_SHOWED = storage.register(ObservableKeyFactory.create(withPackagePrefix("FIRST_UPDATE_RUNNING_DIALOG_SHOWED"), false));

  /**
   * The private constructor makes the static storage field the only instance.
   */
  private EndConsumerGuiStorage() {}

  /**
   * Qualifies each key with this package, e.g. SETUP_COMPLETED becomes
   * com.telnolin.android.endconsumergui.SETUP_COMPLETED.
   */
  private static String withPackagePrefix(String shortKeyName) {
    return "com.telnolin.android.endconsumergui." + shortKeyName;
  }

  @Override
  protected final void onValueChanged(Object variable, ObservableKey key) {
    // no action
  }
}
