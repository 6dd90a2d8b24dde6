/*
 * Queries a MediaWiki OpenSearch endpoint for a term and parses the XML reply into ListItem
 * results. search() builds the URL, downloads the body and runs a SAX parse with this object as
 * the handler. The base class's path callbacks create an item at each Section.Item start tag, fill
 * its name, summary, image key and scale from child elements, and append it at the item's end tag.
 * getItems() then returns the collected list.
 */
package after.glow.editor.search;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import after.glow.editor.format.LocaleHelper;
import after.glow.editor.model.ListItem;
import after.glow.editor.wikiApplication;

/** 
 *	Handles the OpenSearch API-based XML results.
 */
public final class OpenSearchHandler extends BaseXmlHandler {

	private Vector<ListItem> items;
	private ListItem currentItem;
	private String query;
	private int languageIndex;
	private int limit;

	public OpenSearchHandler(String query, int languageIndex) {
		super();
		items = new Vector<ListItem>();
		currentItem = null;
		this.query = query;
		this.languageIndex = languageIndex;
		this.limit = 10;
	}

	public final int search() throws IOException {

		String mediaWikiLanguageCode = LocaleHelper
				.languageCode(languageIndex);
		String url = "http://" + mediaWikiLanguageCode
				+ ".wikipedia.org/w/api.php?" + "action=opensearch";
		// A configured searchApiUrl replaces the per-language host entirely, so the language code
		// no longer appears in the URL.
		if (wikiApplication.searchApiUrl != null) url = wikiApplication.searchApiUrl + "?" + "action=opensearch";

		// Add (escaped) search query
		url = url + "&search=" + URLEncoder.encode(query, "utf-8");

		// Add limit results
		url = url + "&limit=" + limit;

		url = url + "&format=xml";

		URL u = new URL(url);
		HttpURLConnection urlConn = (HttpURLConnection) u.openConnection();
		urlConn.setInstanceFollowRedirects(true);
		urlConn.setRequestMethod("GET");
		urlConn.connect();

		String result;
		int rc = urlConn.getResponseCode();
		// A non-200 status or an empty body is logged and returns 1.
		if (rc == HttpURLConnection.HTTP_OK) {
			int respLength = urlConn.getContentLength();
			ByteArrayOutputStream buff;
			// With no usable Content-Length (it is -1 when unknown), the buffer starts at limit *
			// 1200 bytes, which is 12000 for a limit of 10. The buffer still grows as needed.
			if (respLength > 0) {
				buff = new ByteArrayOutputStream(respLength);
			} else {
				buff = new ByteArrayOutputStream(limit * 1200);
			}
			DataInputStream in = new DataInputStream(urlConn.getInputStream());
			// Bytes are read one at a time to end of stream and decoded as UTF-8 only once the
			// whole body is in.
			int b = in.read();
			while (b != -1) {
				buff.write(b);
				b = in.read();
			}
			in.close();
			result = new String(buff.toByteArray(), "utf-8");
			if (result.length() == 0) {
				Log.e("fanapp",
						"ERROR in OpenSearchWikiSearchXMLHandler: Got 0-length xmlResult when connecting to "
								+ url);
				return 1;
			}

		} else {
			Log.e("fanapp",
					"ERROR in OpenSearchWikiSearchXMLHandler: Got rc=" + rc
							+ " when connecting to " + url);
			return 1;
		}

		// The list is cleared only after a non-empty download, so a failed request keeps the
		// previous results.
		items.clear();

		// Discard anything the server sends before the XML declaration.
		int firstXmlIdx = result.indexOf("<?xml");
		// Index 0 needs no cut, and -1 (no declaration found) leaves the text unchanged for the
		// parser.
		if (firstXmlIdx > 0) {
			result = result.substring(firstXmlIdx);
		}

		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			try {
				// Do not resolve external entities from the downloaded document.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// The parser does not support these features; parse anyway.
			}
			reader.setContentHandler(this);
			InputSource src = new InputSource(new StringReader(result));
			reader.parse(src);

		} catch (Throwable t) {
			// Any parse failure logs the first and last ten characters; min and max keep both cuts
			// valid for replies shorter than ten. Items appended before the failure stay in the
			// list.
			String xmlStart = result.substring(0, Math.min(10, result.length()));
			String xmlEnd = result.substring(Math.max(0, result.length() - 10));
			Log.e("fanapp",
					"ERROR in OpenSearchWikiSearchXMLHandler.Parse(): "
							+ t.toString() + ". xmlstart=" + xmlStart
							+ ". xmlend=" + xmlEnd);
		}

		// 0 is returned once a body was downloaded, whether or not parsing succeeded.
		return 0;
	}

	public final Vector<ListItem> getItems() {
		return items;
	}

	// ******************************************************************************
	// * PARSING
	// *******************************************************************************

	@Override
	public final void onElementEnd(String path, String data) {
		try {
			// Matching is by suffix of the dotted path, so a path ending in Section.Item.Text
			// matches Item.Text whatever the root element is called.
			if (path.endsWith("Item.Text")) {
				currentItem.name = data;
			} else if (path.endsWith("Item.Description")) {
				currentItem.summary = data;
			} else if (path.endsWith("Section.Item")) {
				// The item is appended at its closing tag, after its child elements have filled
				// it.
				items.add(currentItem); // add to results vector
				currentItem = null;
			}
		} catch (Exception e) {
			if (data != null && data.length() > 0)
				Log.e("fanapp",
						"ERROR in OpenSearchWikiSearchXMLHandler: parsing exception while handling &lt;"
								+ path + "&gt; of item " + currentItem.name
								+ ". Got: " + data);
		}
	}

	@Override
	public final void onElementStart(String path, Attributes attributes) {
		try {
			if (path.endsWith("Section.Item")) {
				currentItem = new ListItem();
				// The item's depth field carries the language index the search was made with.
				currentItem.depth = languageIndex;
			} else if (path.endsWith("Item.Image")) {
				currentItem.key = attributes.getValue("source");

				// Width and height are parsed as integers and widened to float so the division
				// keeps its fraction; for example, 120 and 80 give a scale of 1.5. A missing or
				// non-numeric attribute throws and is logged below, leaving key set but scale
				// unchanged. A height of 0 also leaves scale unchanged.
				float width = Integer.parseInt(attributes.getValue("width"));
				float height = Integer.parseInt(attributes.getValue("height"));
				if (height != 0) {
					currentItem.scale = width / height;
				}

			}
		} catch (Exception e) {
			String s = "ERROR in OpenSearchWikiSearchXMLHandler: parsing exception while handling &lt;"
					+ path + "&gt;";
			if (currentItem != null)
				s = s + ". mCurrentItem = " + currentItem.name;
			Log.e("fanapp", s);
		}
	}

}
