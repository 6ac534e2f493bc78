/*
 * Specialises SdkException for the XML manager with the error types raised when parsing is
 * requested or performed; every one maps to the XML_PARSING_FAILED message resource, so callers
 * tell them apart by the type object.
 */
package project.gartaro.dassdk.xml;

import project.gartaro.dassdk.R;
import project.gartaro.dassdk.resources.exceptions.ExceptionType;
import project.gartaro.dassdk.resources.exceptions.SdkException;

/**
 * This is the common exception for xml manager
 * 
 */
public class XMLManagerException extends SdkException {

	public static ExceptionType	PARSING_XML_EXCEPTION_STRING_IS_NULL			= new ExceptionType("The XML string is null.", R.string.XML_PARSING_FAILED);

	public static ExceptionType	PARSING_XML_EXCEPTION_STRING_IS_EMPTY			= new ExceptionType("The XML string is empty.", R.string.XML_PARSING_FAILED);

	/**
	 * XMLManager.parseFile raises this type when the listener it receives is null.
	 */
	public static ExceptionType	PARSING_XML_EXCEPTION_GENERIC_LISTENER_NULL	= new ExceptionType("Task has been interrupted.", R.string.XML_PARSING_FAILED);

	public static ExceptionType	PARSING_XML_EXCEPTION_ERROR_DURING_PARSING	= new ExceptionType("Parsing failed.", R.string.XML_PARSING_FAILED);

	public static ExceptionType	PARSING_XML_EXCEPTION_IO_ERROR					= new ExceptionType("IO exception.", R.string.XML_PARSING_FAILED);
															

	/**
	 * Keeps SdkException's defaults: the no-exception type and empty info.
	 */
	public XMLManagerException() {
	}

	public XMLManagerException(ExceptionType type, String info) {
		super(type, info);
	}

	public XMLManagerException(ExceptionType type) {
		super(type);
	}

}
