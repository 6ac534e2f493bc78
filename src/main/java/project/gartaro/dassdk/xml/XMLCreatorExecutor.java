/*
 * Background AsyncTask step of XML creation: unpacks file, document, listener and tag by position,
 * as XMLManager.createXML passes them, then calls onCreateIsStart on that thread; false means no
 * listener.
 */
package project.gartaro.dassdk.xml;

import android.os.AsyncTask;

import java.io.File;

import org.jdom2.Document;

/**
 * This class executes the conversion of JDOM document to file
 * 
 */
class XMLCreatorExecutor extends AsyncTask<Object, Void, Boolean> {
	@Override
	protected Boolean doInBackground(Object... params) {
		File file = (File) params[0];
		Document jDocument = (Document) params[1];
		XMLCreatorListener l = (XMLCreatorListener) params[2];
		int tag = (Integer) params[3];
		boolean ret = true;

		if (l != null) {
			l.onCreateIsStart(file, jDocument, tag);
		} else {
			ret = false;
		}

		return ret;
	}
}
