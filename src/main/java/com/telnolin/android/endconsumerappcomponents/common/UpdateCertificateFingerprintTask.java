/*
 * Refreshes the stored pinned server-certificate fingerprints once a day. Each scheduled run
 * starts a background POST to the update server; when it finishes, the main-thread step pulls a
 * leaf and an intermediate fingerprint out of extinfo blocks and writes them to the pinning
 * storage. The response string is the only state passed from the background step to the
 * post-execute step.
 */
package com.telnolin.android.endconsumerappcomponents.common;

import static com.telnolin.android.commonappcomponents.CertificatePinningStorage.INITIAL_INTERMEDIATE_CERTIFICATE;
import static com.telnolin.android.commonappcomponents.CertificatePinningStorage.INITIAL_LEAF_CERTIFICATE;
import static com.telnolin.android.commonappcomponents.CertificatePinningStorage.INTERMEDIATE_CERTIFICATE;
import static com.telnolin.android.commonappcomponents.CertificatePinningStorage.LEAF_CERTIFICATE;

import android.content.Context;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.scheduling.RecurringTask;
import com.telnolin.android.commonappcomponents.scheduling.RecurringTaskResult;
import com.telnolin.android.internal.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateCertificateFingerprintTask extends RecurringTask
{
	/**
	 * Returns a regular repeat as soon as the fetch starts, so the scheduler's outcome does not
	 * depend on whether the download or parsing succeeds.
	 */
	@Override
	protected final RecurringTaskResult doPerform(Context context)
	{
		new GetServerCertificateTask(context).execute();

		return RecurringTaskResult.REPEAT_AT_REGULAR_INTERVAL;
	}

	/**
	 * Retries and regular runs both wait one day.
	 */
	@Override
	protected final Long doGetRetryInterval(Context context)
	{
		return DateUtils.DAY_IN_MILLIS;
	}

	@Override
	protected final long doGetRegularInterval(Context context)
	{
		return DateUtils.DAY_IN_MILLIS;
	}

	private static class GetServerCertificateTask extends AsyncTask<String, String, Void>
	{
		/**
		 * Stays empty when the request fails or the status is not 200, so neither pattern matches
		 * and nothing is stored.
		 */
		private String result = "";
		private final String requestUrl;

		private Context context;

		protected GetServerCertificateTask(Context context)
		{
			this.context = context;
			requestUrl = String.format("https://updates.vendor.example/cgi-bin/%s.pl", TorrilixApplication.getUpdateServerProductIdentifier());
		}

		@Override
		protected Void doInBackground(String... params)
		{
			HttpURLConnection urlConnection = null;

			BufferedReader reader = null;

			try
			{
				URL url = new URL(requestUrl);

				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoOutput(true);

				// getResponseCode sends the request and blocks until the reply arrives.
				int statusCode = urlConnection.getResponseCode();

				if (statusCode == HttpURLConnection.HTTP_OK)
				{
					StringBuilder builder = new StringBuilder();

					reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));

					String line = reader.readLine();

					while (line != null)
					{
						builder.append(line);
						// readLine strips line endings, so a newline is added back after each
						// line; it can supply the whitespace the patterns need before a closing
						// tag.
						builder.append("\n");

						line = reader.readLine();
					}

					result = builder.toString();
				}
				else
				{
					result = "";
				}
			}
			catch (IOException e)
			{
				Log.e("Error while retrieving information from udpate server: " + e.getMessage());
			}
			finally
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException ignored) {}
				}

				if (urlConnection != null)
				{
					urlConnection.disconnect();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void v)
		{
			String leafCertificate = null;
			String intermediateCertificate = null;

			// Extract the certificate fingerprints from the server response
			Pattern leafCertificatePattern = Pattern.compile("\\<extinfo\\>\\s+leafservercertificate\\s(.*)\\s+\\<\\/extinfo\\>");
			// Each pattern captures the text after its keyword and one whitespace character, up to
			// whitespace before the closing tag. Because . does not match line breaks, a value
			// cannot span lines, and find keeps only the first match.
			Matcher leafCertificateMatcher = leafCertificatePattern.matcher(result);

			Pattern intermediateCertificatePattern = Pattern.compile("\\<extinfo\\>\\s+intermediateservercertificate\\s(.*)\\s+\\<\\/extinfo\\>");
			Matcher intermediateCertificateMatcher = intermediateCertificatePattern.matcher(result);

			if (leafCertificateMatcher.find())
			{
				leafCertificate = leafCertificateMatcher.group(1);
			}

			if (intermediateCertificateMatcher.find())
			{
				intermediateCertificate = intermediateCertificateMatcher.group(1);
			}

			// Nothing is written unless both values were found and the leaf differs from the
			// stored one; an unchanged leaf is logged like a parse failure.
			if (leafCertificate == null || intermediateCertificate == null || leafCertificate.equals(LEAF_CERTIFICATE.get()))
			{
				Log.e("Error while parsing information from updpate server.");
			}
			else
			{
				// Both branches leave the initial slot holding the value that was current before
				// this run. For example, initial A, current A and new B give A and B; a later run
				// with C copies B into initial and stores C.
				if (INITIAL_LEAF_CERTIFICATE.get().equals(LEAF_CERTIFICATE.get()))
				{
					LEAF_CERTIFICATE.set(leafCertificate);
				}
				else
				{
					INITIAL_LEAF_CERTIFICATE.set(LEAF_CERTIFICATE.get());
					LEAF_CERTIFICATE.set(leafCertificate);
				}

				if (INITIAL_INTERMEDIATE_CERTIFICATE.get().equals(INTERMEDIATE_CERTIFICATE.get()))
				{
					INTERMEDIATE_CERTIFICATE.set(intermediateCertificate);
				}
				else
				{
					INITIAL_INTERMEDIATE_CERTIFICATE.set(INTERMEDIATE_CERTIFICATE.get());
					INTERMEDIATE_CERTIFICATE.set(intermediateCertificate);
				}

				HashSet<String> certSet = new HashSet<>();

				certSet.add(INITIAL_LEAF_CERTIFICATE.get());
				certSet.add(INITIAL_INTERMEDIATE_CERTIFICATE.get());

				if (!INITIAL_LEAF_CERTIFICATE.get().equals(LEAF_CERTIFICATE.get()))
				{
					certSet.add(LEAF_CERTIFICATE.get());
					certSet.add(INTERMEDIATE_CERTIFICATE.get());
				}
			}
		}
	}
}
