/*
 * Info screen whose doInit fills in the EULA and privacy-policy link texts and the SDK version
 * string. Tapping a link opens its URL from BasicLiteApplication through an ACTION_VIEW intent.
 * When no installed activity can handle that intent, a dialog shows the address instead, and its
 * positive button copies the address to the clipboard and confirms with a toast. The layout comes
 * from getLayout, and the license info text is empty.
 */
package com.telnolin.android.lite;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.endconsumerappcomponents.common.InfoScreen;
import com.telnolin.android.internal.utils.SdksVersionNumber;

public final class LiteInfoScreen extends InfoScreen
{
	private TextView getEulaTextView()
	{
		return (TextView) findViewById(R.id.eulaTextView);
	}

	private TextView getPrivacyTextView()
	{
		return (TextView) findViewById(R.id.ppTextView);
	}

	private TextView getTorrilixSdkVersionTextView()
	{
		return (TextView) findViewById(R.id.about_version_sdk_textview);
	}

	@Override
	protected void doInit()
	{
		// The link strings are HTML resources rendered with Html.fromHtml. Taps are handled by the
		// click listeners below, since no link movement method is set on these views.
		getEulaTextView().setText(Html.fromHtml(getString(R.string.eula_link)));
		getEulaTextView().setOnClickListener(v -> onEulaClicked());

		getPrivacyTextView().setText(Html.fromHtml(getString(R.string.privacy_policy_link)));
		getPrivacyTextView().setOnClickListener(v -> onPrivacyPolicyClicked());

		getTorrilixSdkVersionTextView().setText(SdksVersionNumber.get());
	}

	private void onEulaClicked()
	{
		final Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
		launchBrowser.setData(Uri.parse(BasicLiteApplication.getEulaUrl()));
		// resolveActivity returns null when nothing can handle the intent, and checking first
		// avoids the ActivityNotFoundException that startActivity would throw.
		if (launchBrowser.resolveActivity(getActivity().getPackageManager()) != null)
		{
			startActivity(launchBrowser);
		}
		else
		{
			// The message is the visit_website text with the URL appended directly, so any space
			// between them must be part of that string resource.
			TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(getActivity(), getString(R.string.no_installed_browser),
					getString(R.string.visit_website) + BasicLiteApplication.getEulaUrl(), true, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
							// ClipData requires a label; "label" only describes the clip, and the
							// copied content is the URL itself.
							ClipData clip = ClipData.newPlainText("label", BasicLiteApplication.getEulaUrl());
							clipboard.setPrimaryClip(clip);
							Toast.makeText(getActivity(), getString(R.string.copied_clipboard), Toast.LENGTH_SHORT).show();
						}
					}, getString(android.R.string.copyUrl));
		}
	}

	private void onPrivacyPolicyClicked()
	{
		final Intent launchBrowser = new Intent(Intent.ACTION_VIEW);
		launchBrowser.setData(Uri.parse(BasicLiteApplication.getPrivacyPolicyUrl()));
		// Same check-then-fallback flow as onEulaClicked, here with the privacy-policy URL in the
		// browser intent.
		if (launchBrowser.resolveActivity(getActivity().getPackageManager()) != null)
		{
			startActivity(launchBrowser);
		}
		else
		{
			TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(getActivity(), getString(R.string.no_installed_browser),
					getString(R.string.visit_website) + BasicLiteApplication.getPrivacyDeclarationUrl(), true, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("label", BasicLiteApplication.getPrivacyDeclarationUrl());
							clipboard.setPrimaryClip(clip);
							Toast.makeText(getActivity(), getString(R.string.copied_clipboard), Toast.LENGTH_SHORT).show();
						}
					}, getString(android.R.string.copyUrl));
		}
	}

	@Override
	protected int getLayout()
	{
		return R.layout.info_screen;
	}

	@Override
	protected String getLicenseInfoText()
	{
		return "";
	}
}
