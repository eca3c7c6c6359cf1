/**
 * Finds elements by tag name in a string of XML, one after another.
 */
public class MiniXMLParser
{
	// Where the search of parseNextTag starts: the end of the element found last.
	private int nextStart = 0;

	public String parseTag(String xml, String tag)
	{
		return parseTag(xml, tag, false);
	}

	/**
	 * The first tag element: whole, tags included, or its inner text; "" when there is none.
	 */
	public String parseTag(String xml, String tag, boolean withTags)
	{
		nextStart = 0;
		return parseNextTag(xml, tag, withTags);
	}

	/**
	 * The next tag element after the one found last; "" when no more.
	 */
	public String parseNextTag(String xml, String tag, boolean withTags)
	{
		if(xml == null) return "";
		int open = xml.indexOf("<" + tag, nextStart);
		while(open > -1){
			int after = open + tag.length() + 1;
			// The name must end here: "<agent" is not "<agents>".
			if(after < xml.length() && " \t\r\n/>".indexOf(xml.charAt(after)) > -1) break;
			open = xml.indexOf("<" + tag, after);
		}
		if(open < 0) return "";
		int openEnd = xml.indexOf(">", open);
		if(openEnd < 0) return "";
		if(xml.charAt(openEnd - 1) == '/'){
			// <tag/> is an empty element
			nextStart = openEnd + 1;
			return withTags ? xml.substring(open, nextStart) : "";
		}
		String closing = "</" + tag + ">";
		int close = xml.indexOf(closing, openEnd);
		if(close < 0) return "";
		nextStart = close + closing.length();
		if(withTags) return xml.substring(open, nextStart);
		return xml.substring(openEnd + 1, close);
	}
}
