/*
 * Supplies fixed email subject and body texts and a localized chooser title to the log-file
 * sending flow of the base class. The title needs the Context that subclasses pass to the
 * constructor.
 */
package com.telnolin.android.endconsumerappcomponents.common;

import android.content.Context;

import com.telnolin.android.commonappcomponents.log.LogFileSender;
import com.telnolin.android.endconsumerappcomponents.R;

public abstract class EndConsumerLogFileSender extends LogFileSender {
  private final Context context;

  @Override
  protected final String getEmailBody() {
    return "Logfile attached";
  }

  @Override
  protected final String getEmailSubject() {
    return "Loginfo";
  }

  @Override
  protected final String getChooserDialogTitle() {
    return context.getString(R.string.button_log);
  }

  protected EndConsumerLogFileSender(Context context) {
    this.context = context;
  }
}
