/*
 * Defines the base checked exception of the SDK: each instance pairs an ExceptionType, which
 * supplies a fixed error text and a string resource id, with free-form info text. The shared
 * ExceptionType constants form a catalogue, and subclasses add their own constants alongside them.
 * The message methods all build on toString, so getMessage and getLocalizedMessage both derive
 * from the type's error text followed by the info.
 */
package project.gartaro.dassdk.resources.exceptions;

import project.gartaro.dassdk.R;

/**
 * Contains base of sdk exception, this is the typical type of exception in sdk.
 * 
 **/
public class SdkException extends Exception {

	/************************************************************************************************************
	 * /******************************************************* Variables
	 ***********************************************************************************************************/
	public static ExceptionType	SDK_EXCEPTION_NO_EXCEPTION							= new ExceptionType("No Exception.", R.string.NO_ERROR);

	/**
	 * Generic failures share INTERNAL_ERROR with the constants that follow, so only the error text
	 * tells them apart.
	 */
	public static ExceptionType	SDK_EXCEPTION_GENERIC								= new ExceptionType("Exception occured", R.string.INTERNAL_ERROR);

	public static ExceptionType	SDK_EXCEPTION_INTERRUPT_THREAD						= new ExceptionType("Thread is interrupted.", R.string.INTERNAL_ERROR);

	public static ExceptionType	SDK_EXCEPTION_INSTANTIATE_SDK_EXCEPTION_WITHOUT_PARAMS	= new ExceptionType("Sdk exception is instancied without parameters.", R.string.INTERNAL_ERROR);

	public static ExceptionType	SDK_EXCEPTION_INSTANTIATE_ABSTRACT_EXCEPTION			= new ExceptionType("You can't create an instance of sdk exception, create a subclass.", R.string.INTERNAL_ERROR);

	public static ExceptionType	SDK_EXCEPTION_METHOD_NOT_FOUND						= new ExceptionType("Method not found.", R.string.INTERNAL_ERROR);

	public static ExceptionType	SDK_EXCEPTION_CLASS_NOT_FOUND							= new ExceptionType("Class not found", R.string.INTERNAL_ERROR);

	/**
	 * These defaults apply when the no-argument constructor is used, so such an exception reports
	 * "No Exception. : ".
	 */
	protected ExceptionType		_type												= SDK_EXCEPTION_NO_EXCEPTION;

	protected String			_info												= "";

	/************************************************************************************************************
	 * /******************************************************* Constructors
	 ***********************************************************************************************************/
	/**
	 * Create sdk exception object
	 * @param type - type of exception
	 * @param info - information about the exception
	 */
	public SdkException(ExceptionType type, String info) {
		_type = type;
		_info = info;
		// Null info becomes an empty string so toString never prints "null" after the separator.
		if (_info == null) {
			_info = "";
		}
	}

	/**
	 * Create sdk exception object
	 * @param type - type of exception
	 */
	public SdkException(ExceptionType type) {
		_type = type;
		_info = "";
	}

	/**
	 * Create sdk exception object
	 */
	public SdkException() {
	}

	/************************************************************************************************************
	 * /***************************************************** Methods
	 ***********************************************************************************************************/
	@Override
	public String getMessage() {
		// Never null, so the message can be logged as is.
		return toString();
	}

	/**
	 * Prefixes the concrete class name, so a subclass such as XMLManagerException shows in logs;
	 * the trailing part comes from Throwable, which calls the overridden getMessage.
	 */
	@Override
	public String getLocalizedMessage() {
		// Example: "...XMLManagerException - Parsing failed. -  : Parsing failed. : " when there is
		// no info.
		return this.getClass().getName() + " - " + _type.getError() + " - " + _info + " : " + super.getLocalizedMessage();
	}

	/**
	 * Never null when set through a constructor; the XML parser stores a full stack trace here.
	 */
	public String getInfo() {
		return _info;
	}

	/************************************************************************************************************
	 * /******************************************************** Getters
	 ***********************************************************************************************************/
	public ExceptionType getType() {
		return _type;
	}

	/************************************************************************************************************
	 * /******************************************************** Setters
	 ***********************************************************************************************************/
	public void setType(ExceptionType type) {
		// Replacing the type changes the error text that toString and both message methods produce
		// afterwards.
		this._type = type;
	}

	/************************************************************************************************************
	 * /************************************************ Object methods overriding
	 ***********************************************************************************************************/
	@Override
	public String toString() {
		// For example, type "Class not found" with info "Foo" gives "Class not found : Foo"; an
		// empty info leaves a trailing " : ".
		return _type.getError() + " : " + _info;
	}
}
