public class StringCleanup {

	public StringCleanup() {
	}

	/**
	 * A null string throws NullPointerException at the first search.
	 */
	public String Cleanup(String sString) {
		return Cleanup(sString, true);
	}

	// bUnicodize true turns XML entities into characters; false escapes the characters as entities.
	public String Cleanup(String sString, boolean bUnicodize) {
		// Arrays pair by index; "&" comes first, so escaping never re-escapes the later entities,
		// and decoding, which runs them in reverse, turns "&amp;lt;" into "&lt;".
		String from[] = { "&amp;", "&apos;", "&quot;", "&lt;", "&gt;" };
		String to[] = { "&", "'", "\"", "<", ">" };
		int iFound;
		if (bUnicodize) {
			for (int i = from.length - 1; i >= 0; i--) {
				String sMatch = from[i];
				String sReplace = to[i];
				iFound = -1;
				do {
					// Searching resumes one past each match, so the "&amp;" written for "&" is not
					// matched again.
					iFound++;
					iFound = sString.indexOf(sMatch, iFound);
					if (iFound > -1) {
						sString = sString.substring(0, iFound) + sReplace
								+ sString.substring(iFound + sMatch.length());
						continue;
					}
					break;
				} while (true);
			}

			return sString;
		}
		for (int i = 0; i < from.length; i++) {
			String sMatch = to[i];
			String sReplace = from[i];
			iFound = -1;
			do {
				iFound++;
				iFound = sString.indexOf(sMatch, iFound);
				if (iFound > -1) {
					sString = sString.substring(0, iFound) + sReplace
							+ sString.substring(iFound + sMatch.length());
					continue;
				}
				break;
			} while (true);
		}

		return sString;
	}
}
