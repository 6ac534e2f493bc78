/*
 * Parses an XML string into a JDOM document off the main thread and reports the result to an
 * XMLParserListener. doInBackground reads string, listener and tag from the map built by
 * XMLManager.parseFile, builds the document and lets the listener inspect it; the outcome is kept
 * in fields that onPostExecute reads on the main thread to pick the success or error callback.
 */
package project.gartaro.dassdk.xml;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import project.gartaro.dassdk.xml.XMLManager.mapType;

/**
 * This class is the file - JDOM-XML parsing process. It can be used to convert any xml string to JDOM document.
 */
class XMLParsingExecutor extends AsyncTask<HashMap<mapType, Object>, Void, Boolean> {

	/**
	 * Stays null on success; any non-null value routes onPostExecute to the error callback.
	 */
	private XMLManagerException	feedbackException;

	private Document			document;

	private Element				element;

	private XMLParserListener	listener;

	private Integer				tag;

	@Override
	protected Boolean doInBackground(HashMap<mapType, Object>... mapParams) {
		HashMap<mapType, Object> mapParam = mapParams[0];

		if (mapParam != null) {
			listener = (XMLParserListener) mapParam.get(mapType.LISTENER);
			tag = (Integer) mapParam.get(mapType.TAG);
			String xmlString = (String) mapParam.get(mapType.DATA);
			if (!xmlString.equals("")) {
				SAXBuilder builder = new SAXBuilder();
				// External entities and DTDs are never loaded
				builder.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						// Every entity reference resolves to an empty stream, so a DOCTYPE
						// pointing elsewhere parses as if empty.
						return new InputSource(new StringReader(""));
					}
				});

				try {
					document = builder.build(new StringReader(xmlString));
					this.element = document.getRootElement();
					// A false return from the listener is recorded as a parsing failure even
					// though the document was built.
					if (!listener.onParsing(document, element, tag)) {
						feedbackException = new XMLManagerException(XMLManagerException.PARSING_XML_EXCEPTION_ERROR_DURING_PARSING);
					}
				} catch (JDOMException jdome) {
					feedbackException = new XMLManagerException(XMLManagerException.PARSING_XML_EXCEPTION_ERROR_DURING_PARSING, Log.getStackTraceString(jdome));
				} catch (IOException ioe) {
					feedbackException = new XMLManagerException(XMLManagerException.PARSING_XML_EXCEPTION_IO_ERROR, Log.getStackTraceString(ioe));
				}
			} else {
				feedbackException = new XMLManagerException(XMLManagerException.PARSING_XML_EXCEPTION_STRING_IS_EMPTY);
			}
		}

		// The return value carries nothing; success or failure is read from feedbackException.
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// With a null map the listener is never set, so no callback fires.
		if (listener != null) {
			if (feedbackException == null) {
				listener.onParseIsFinish(document, element, tag);
			} else {
				listener.onParseIsFinishWithError(feedbackException, tag);
			}
		}
	}
}
