/*
 * Parses the update description's url and up areas at construction. Each area holds lines of three
 * tab-separated fields, with the second field as a label and the third as its value. The url area
 * must supply both a "full" and a "diff" line, or construction fails. The up area is kept as text
 * and searched again on every getVersion call.
 */
package com.telnolin.android.internal.utils.updating;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;

@ClassEncryption
@StringEncryption
public abstract class MainFileParserForStandardPl<Result> extends MainFileParser<Result> {
	private static final String URLS_TAG_NAME = "url";
	private static final String VERSIONS_TAG_NAME = "up";
	
	public abstract static class Result {
		private final String fullUrl;
		private final String diffUrl;
		
		protected Result(String fullUrl, String diffUrl) {
			this.fullUrl = fullUrl;
			this.diffUrl = diffUrl;
		}
		
		public final String getFullUrl() {
			return this.fullUrl;
		}
		
		public final String getDiffUrl() {
			return this.diffUrl;
		}
	}

	private final String versionsArea;
	private String fullUrl;
	private String diffUrl;

	private void setUrls(String urlsArea) throws MainFileParserException {
		String[] urls = urlsArea.split("\n");
		for (String url : urls) {
			String[] items = url.split("\t");
			if (items.length == 3) {
				if (items[1].equals("full")) {
					fullUrl = items[2];
				}
				else if (items[1].equals("diff")) {
					diffUrl = items[2];
				}
			}
		}

		if (fullUrl == null) {
			throw new MainFileParserException("Full URL not found");
		}

		if (diffUrl == null) {
			throw new MainFileParserException("Diff URL not found");
		}
	}

	protected final int getVersion(String key) throws MainFileParserException {
		// The first line whose label matches wins. For example, "0\tapp\t42" makes
		// getVersion("app") return 42.
		String[] versions = versionsArea.split("\n");
		for (String version : versions) {
			String[] items = version.split("\t");
			if (items.length == 3) {
				if (items[1].equals(key)) {
					// A non-numeric value throws NumberFormatException, which is unchecked and is
					// not wrapped in MainFileParserException.
					int versionValue = Integer.parseInt(items[2]);
					return versionValue;
				}
			}
		}

		throw new MainFileParserException("Key " + key + " not found");
	}

	protected final String getFullUrl() {
		return fullUrl;
	}

	protected final String getDiffUrl() {
		return diffUrl;
	}

	protected MainFileParserForStandardPl(String updateFileContent) throws MainFileParserException {
		// Both areas are extracted before the URLs are parsed, so a missing up area fails
		// construction even when the url area is valid.
		String urlsArea = getArea(updateFileContent, URLS_TAG_NAME);
		this.versionsArea = getArea(updateFileContent, VERSIONS_TAG_NAME);

		setUrls(urlsArea);
	}
}
