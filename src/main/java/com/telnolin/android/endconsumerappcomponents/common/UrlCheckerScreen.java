/*
 * Screen where the user types or scans a URL, checks it with the malware detector and gets a
 * dialog with the verdict and an option to open it in a browser. The fragment registers as a QR
 * scanner listener in init and unregisters in onDestroy, and a scanned URL fills the text field. A
 * "url" argument triggers an automatic check on resume.
 */
package com.telnolin.android.endconsumerappcomponents.common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.mainscreen.TorrilixFragment;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlCheckerScreen extends TorrilixFragment implements TorrilixUrlQrCodeScanner.Listener
{
	@Override
	protected int getLayout()
	{
		return R.layout.url_checker_screen;
	}

	@Override
	protected void init()
	{
		this.setFragmentTitle(getString(R.string.url_checker));

		TorrilixUrlQrCodeScanner.addListener(this);

		((Button) findViewById(R.id.checkUrlButton)).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onCheckUrlButtonClicked();
			}
		});

		ImageView qrCodeScannerImage = this.getCodeScannerImage();

		qrCodeScannerImage.setClickable(true);
		qrCodeScannerImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				onScanQrClicked();
			}
		});

		// Shows the scanner icon only while the field is empty, so any typed, scanned or passed-in
		// text hides it.
		this.getUrlEditText().addTextChangedListener(new TextWatcher()
		{
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			public void afterTextChanged(Editable s)
			{
				if (UrlCheckerScreen.this.getUrlEditText().getText().toString().equals(""))
				{
					UrlCheckerScreen.this.getCodeScannerImage().setVisibility(View.VISIBLE);
				}
				else
				{
					UrlCheckerScreen.this.getCodeScannerImage().setVisibility(View.GONE);
				}
			}
		});
	}

	private EditText getUrlEditText()
	{
		return (EditText) findViewById(R.id.urlEditText);
	}

	private ImageView getCodeScannerImage()
	{
		return (ImageView) findViewById(R.id.qrCodeScanner);
	}

	private String getUrlFromEditText()
	{
		return this.getUrlEditText().getText().toString();
	}

	private void onCheckUrlButtonClicked()
	{
		final String url = this.getUrlFromEditText();

		// An empty field shows no dialog, but the keyboard is still hidden below.
		if (!url.equals(""))
		{
			String title;
			String message;

			// isMalwareUrl only picks the title and message; both outcomes offer the same two
			// buttons.
			if (!TorrilixMalwareDetection.isMalwareUrl(url))
			{
				title = getString(R.string.safety_webpage);
				message = getString(R.string.safe_to_visit_website);
			}
			else
			{
				title = getString(R.string.malicious_webpage);
				message = getString(R.string.url_warning_text);
			}

			// The listener passed before the cancel label only dismisses; the one before the
			// open-in-browser label also opens the captured URL.
			TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(this.getContext(), title, message, true, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
				}
			}, getString(android.R.string.cancel), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.dismiss();
					visitUrl(url);
				}
			}, getString(R.string.open_url_browser));
		}

		// Hides the keyboard through whichever view has focus; with no focused view this step is
		// skipped.
		if (getActivity().getCurrentFocus() != null)
		{
			InputMethodManager imm = (InputMethodManager) getActivity().getCurrentFocus().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}

	private void visitUrl(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);

		try
		{
			new URL(url);
			// url is a valid URL, nothing else to do
		}
		catch (MalformedURLException e)
		{
			url = "http://" + url;
		}

		intent.setData(Uri.parse(url));
		intent.addCategory(Intent.CATEGORY_BROWSABLE);

		// Starting the activity only when one can handle the intent avoids an
		// ActivityNotFoundException; the field is cleared either way.
		if (intent.resolveActivity(getContext().getPackageManager()) != null)
		{
			startActivity(intent);
		}

		this.getUrlEditText().setText("");
	}

	@Override
	protected void cleanup()
	{
		super.cleanup();
	}

	public void onScanQrClicked()
	{
		TorrilixUrlQrCodeScanner.start(getActivity());
	}

	@Override
	public void onCorrectQrCodeScanned(String url)
	{
		this.getUrlEditText().setText(url);
	}

	@Override
	public void onIncorrectQrCodeScanned()
	{
		// Called by the scanner when the scanned code is not accepted as a URL.
		Toast.makeText(this.getContext(), getString(R.string.activation_qr_code_false_text), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCameraPermissionNotAvailable()
	{
	}

	@Override
	public void onResume()
	{
		super.onResume();

		Bundle bundle = getArguments();

		// Removing the key after the automatic check keeps a later resume with the same arguments
		// from checking and showing the dialog again.
		if ((bundle != null) && bundle.containsKey("url"))
		{
			this.getUrlEditText().setText(bundle.get("url").toString());
			this.getCodeScannerImage().setVisibility(View.GONE);

			this.onCheckUrlButtonClicked();
			bundle.remove("url");
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// A typed URL does not outlast leaving the screen, and the emptied field brings the
		// scanner icon back through the text watcher.
		this.getUrlEditText().setText("");
	}

	@Override
	public void onDestroy()
	{
		TorrilixUrlQrCodeScanner.removeListener(this);

		super.onDestroy();
	}
}
