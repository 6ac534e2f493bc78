package project.gartaro.dassdk.xml;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * This class permits to get xml parsing notifications from xml reading and parsing.
 * 
 * 
 */
public interface XMLParserListener {
	/**
	 * Called when jdom is parsing xml file.
	 * 
	 * @param jdomDocument
	 * @param rootElement
	 * @param tag
	 *            - returns variable with parsing events
	 * @return - true if no errors occured, false otherwise
	 */
	boolean onParsing(Document jdomDocument, Element rootElement, int tag);

	/**
	 * Called when jdom parsing xml file is finished without errors.
	 * 
	 * @param jdomDocument
	 * @param rootElement
	 * @param tag
	 *            - returns variable with parsing events
	 */
	void onParseIsFinish(Document jdomDocument, Element rootElement, int tag);

	/**
	 * Called when jdom parsing file is finished with errors.
	 * 
	 * @param exception
	 *            - error exception, SDK particular exception to get error infos, this method returns edge exceptions, when this method is called your parsing has
	 *            failed
	 * @param tag
	 *            - returns variable with parsing events
	 */
	void onParseIsFinishWithError(XMLManagerException exception, int tag);
}
