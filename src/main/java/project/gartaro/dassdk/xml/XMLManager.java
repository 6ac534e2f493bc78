package project.gartaro.dassdk.xml;

import java.io.File;
import java.util.HashMap;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * This class permits to parse and create a XML document.
 */
public class XMLManager {

	/**
	 * This is element interface operations
	 * 
	 * 
	 */
	public interface JdomElementInterface {
		public Element createJdomElement();

		public void parseJdomElement(Element jdomElement);
	}

	/**
	 * These are maps type keys
	 */
	public enum mapType {
		DATA, JDOM_DOCUMENT, LISTENER, TAG
	};

	/**
	 * This permits to parse a xml string and catch notifications about this
	 * process in a parserListener object. The parsing runs in background.
	 * 
	 * @param xmlString
	 *            - a valid xml string
	 * @param parserListener
	 *            - an interface to get notifications
	 * @throws XMLManagerException
	 */
	public static void parseFile(String xmlString, XMLParserListener parserListener, int tag) throws XMLManagerException {
		// Null checks run on the caller's thread, so these errors are thrown instead of reported
		// to the listener.
		if (xmlString == null) {
			throw new XMLManagerException(XMLManagerException.PARSING_XML_EXCEPTION_STRING_IS_NULL, "String XML is null");
		}
		if (parserListener == null) {
			throw new XMLManagerException(XMLManagerException.PARSING_XML_EXCEPTION_GENERIC_LISTENER_NULL, "Listener is null");
		} else {
			// Keys must match those read by XMLParsingExecutor.
			HashMap<mapType, Object> mapParam = new HashMap<XMLManager.mapType, Object>();
			mapParam.put(XMLManager.mapType.DATA, xmlString);
			mapParam.put(XMLManager.mapType.LISTENER, parserListener);
			mapParam.put(XMLManager.mapType.TAG, Integer.valueOf(tag));

			XMLParsingExecutor parsingExecutor = new XMLParsingExecutor();
			// Parsing happens in the background; results reach the listener later on the UI
			// thread.
			parsingExecutor.execute(mapParam);
		}
	}

	/**
	 * Passes a null document; the listener gets null for it.
	 */
	public static void createXML(File file, XMLCreatorListener l, int tag) {
		createXML(file, null, l, tag);
	}

	/**
	 * This permits to create a file from a document parsed by the JDOM reader.
	 * 
	 * @param file
	 *            - new file to create
	 * @param jDocument
	 *            - valid document, with element sequences and attribute added
	 *            in
	 * @param l
	 *            - if you are interested in notification about the creating
	 *            process you can add a creator listener
	 * @param tag
	 *            - if you want to send your own data you can send them here
	 */
	public static void createXML(File file, Document jDocument, XMLCreatorListener l, int tag) {
		// A new task each time, because an AsyncTask can be executed only once.
		XMLCreatorExecutor executor = new XMLCreatorExecutor();
		// The argument order must match the casts in XMLCreatorExecutor.
		executor.execute(file, jDocument, l, tag);
	}

}
