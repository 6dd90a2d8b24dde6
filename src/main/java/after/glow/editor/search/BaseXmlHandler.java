/*
 * Base SAX handler that keeps a stack of open element names. At each start and end tag it passes
 * subclasses a dot-joined path such as "a.b.c", and at the end tag it also passes that element's
 * trimmed text.
 */
package after.glow.editor.search;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/** 
 *	Base class for parsing the XML stuff.
 */
public abstract class BaseXmlHandler extends DefaultHandler {

	protected int depth = -1;
	/**
	 * Names are stored for at most 16 nesting levels; a deeper document overruns the array.
	 */
	protected String[] elementNames = new String[16];
	private StringBuffer text = new StringBuffer();

	@Override
	public void characters(char[] ch, int start, int length) {
		text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// dot-separated path of the currently open elements
		String path = "";
		for (int i = 0; i <= depth; i++) {
			path = path + ((i != 0) ? "." : "") + elementNames[i];
		}
		// Text is cleared only at end tags, so an element receives all character data since the
		// previous end tag. For example, in <a>x<b>y</b>z</a>, b gets "xy" and a gets "z".
		String textData = text.toString();
		text.delete(0, text.length());
		onElementEnd(path, textData.trim());
		depth = depth - 1;
	}

	public void onElementEnd(String path, String data) {
	}

	public void onElementStart(String path, Attributes attributes) {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		String name = (qName.length() > 0) ? qName : localName;

		depth++;
		elementNames[depth] = name;
		String path = "";
		for (int i = 0; i <= depth; i++) {
			path = path + ((i != 0) ? "." : "") + elementNames[i];
		}
		onElementStart(path, attributes);

	}

}
