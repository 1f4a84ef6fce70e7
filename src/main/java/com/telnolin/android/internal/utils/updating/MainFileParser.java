/*
 * Base for parsers of update description text. getArea cuts out the text between the first <name>
 * and the first </name> by plain string search, without any XML parsing, and reports missing or
 * misordered tags as MainFileParserException. Subclasses expose their parsed data through
 * getResult.
 */
package com.telnolin.android.internal.utils.updating;

import com.dexprotector.annotations.ClassEncryption;

@ClassEncryption
public abstract class MainFileParser<MainFileParserResult> {
	protected static String getArea(String updateFileContent, String areaName) throws MainFileParserException {
		String openNode = "<" + areaName + ">";
		String closeNode = "</" + areaName + ">";
		int openingNodeIndex = updateFileContent.indexOf(openNode);
		if (openingNodeIndex == -1) {
			throw new MainFileParserException("Cannot find substring \"" + openNode + "\"");
		}

		// Example: content "<up>1</up>" and name "up" give an opening index of 0, start 4 and end
		// 5, so "1" is returned.
		int startIndex = openingNodeIndex + openNode.length();
		// The closing tag is searched from the start of the text, not after the opening tag, so
		// repeated or nested areas are not handled.
		int endIndex = updateFileContent.indexOf(closeNode);
		if (endIndex == -1) {
			throw new MainFileParserException("Cannot find substring \"" + closeNode + "\"");
		}

		// A closing tag that appears before the opening one is rejected instead of producing a
		// negative substring range.
		if (endIndex < openingNodeIndex) {
			throw new MainFileParserException("Malformed update file: \"" + openNode + "\" found after \"" + closeNode + "\"");
		}

		return updateFileContent.substring(startIndex, endIndex);
	}

	protected MainFileParser() {

	}

	protected abstract MainFileParserResult getResult();
}
