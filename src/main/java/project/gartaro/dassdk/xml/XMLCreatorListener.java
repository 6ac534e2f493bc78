package project.gartaro.dassdk.xml;

import java.io.File;

import org.jdom2.Document;

/**
 * This class permits to get xml creating notifications from xml builder.
 * 
 * 
 */
public interface XMLCreatorListener {
	/**
	 * Called off the UI thread with the arguments given to createXML.
	 */
	public void onCreateIsStart(File file, Document jdomDocument, int tag);
}
