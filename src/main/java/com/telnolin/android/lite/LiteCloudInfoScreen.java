/*
 * Sub-menu screen reporting cloud-management state. It shows who manages the device, the admin
 * mail, and the times of the last push message received and the last upstream message sent. onInit
 * sets the title, fills all four texts through refreshContent and registers as a CloudSecurityInfo
 * listener, and onCleanup unregisters. Push and upstream callbacks post updater runnables to a
 * Handler instead of changing views directly.
 */
package com.telnolin.android.lite;

import android.os.Handler;
import android.widget.TextView;

import com.telnolin.android.endconsumergui.mainscreen.TorrilixSubMenuFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.CloudInfoListener;
import unnamed.CloudSecurityInfo;
import unnamed.LastPushUpdater;
import unnamed.LastUpstreamUpdater;
import unnamed.MainMenuInfoFactory;
import unnamed.ResourceIds;
import unnamed.SafetyStatus;

public class LiteCloudInfoScreen extends TorrilixSubMenuFragment implements CloudInfoListener {

    /**
     * Created with the fragment, so it is bound to the looper of the thread that constructs the
     * fragment, and posted updaters run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Day-first, 24-hour pattern with seconds, using the default locale. Each screen has its own
     * instance.
     */
    private DateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    @Override
    protected final int getLayoutId() {
        return ResourceIds.lite_cloud_info_screen;
    }

    @Override
    protected final void onInit() {
        setTitleText(getString(ResourceIds.cloud_title));
        
        // Filled before registering, so every text is already set before any callback can post an
        // update.
        refreshContent();

        CloudSecurityInfo.registerListener(this);
    }

    @Override
    public final void onPushMessageReceived() {
        mHandler.post(new LastPushUpdater(this));
    }

    @Override
    public final void onUpstreamMessageSent() {
        mHandler.post(new LastUpstreamUpdater(this));
    }

    @Override
    protected final void onCleanup() {
        CloudSecurityInfo.unregisterListener(this);
    }

    @Override
    public final void refreshContent() {
        final TextView mManagedByText = (TextView) findViewById(ResourceIds.cloudScreenManagedBy);

        final String managedBy = CloudSecurityInfo.getInstance().getManagedBy();

        // A null, empty or "None" manager falls back to the fixed default label. Any other value,
        // e.g. "X", is inserted into the cloud_managed_by format string.
        mManagedByText
                .setText(
                        (managedBy != null && !managedBy.equals("") && !managedBy.equals("None")) ? String.format(
                                getActivity().getString(ResourceIds.cloud_managed_by), managedBy) : String.format(
                                getActivity().getString(ResourceIds.cloud_managed_by), "TORRILIX cloud.security"));

        final TextView mAdminMailText = (TextView) findViewById(ResourceIds.cloudScreenAdminMail);
        final String adminMail = CloudSecurityInfo.getInstance().getAdminMail();

        // A null or empty mail clears the text. Otherwise the formatted line gets a leading
        // newline so it starts on its own line.
        mAdminMailText.setText((adminMail != null && !adminMail.equals("")) ? 
                "\n"
                + String.format(getActivity().getString(ResourceIds.cloud_admin_mail), adminMail) : "");

        final TextView mLastPushText = (TextView) findViewById(ResourceIds.cloudScreenLastPushMessage);
        final long lastPushTime = CloudSecurityInfo.getLastPushTime();

        // Zero or a negative value means no message has been received yet. A positive value is
        // read as epoch milliseconds by Date and shown with mDateFormat.
        mLastPushText.setText(lastPushTime > 0 ? String.format(getString(ResourceIds.cloud_last_message),
                mDateFormat.format(new Date(lastPushTime))) : 
                getString(ResourceIds.cloud_no_message_received_yet));

        final TextView mLastUpstreamText = (TextView) findViewById(ResourceIds.cloudScreenLastUpstreamMessage);
        final long lastUpstreamTime = CloudSecurityInfo.getLastUpstreamTime();

        // Follows the same rule as the push time, using the upstream strings.
        mLastUpstreamText.setText(lastUpstreamTime > 0 ? String.format(
                getString(ResourceIds.cloud_last_message_sent), mDateFormat.format(new Date(lastUpstreamTime))) : 
                getString(ResourceIds.cloud_no_message_sent_yet));
    }

    @Override
    protected final SafetyStatus getSafetyInfo() {
        return MainMenuInfoFactory.createSafetyStatus(getActivity());
    }

}
