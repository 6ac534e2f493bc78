package project.gartaro.dassdk.resources.exceptions;

/**
 * This is a container for exception type, with a textual error and the associate message id ressource
 **/
public class ExceptionType {
	/************************************************************************************************************
	 * /******************************************************* Variables
	 ***********************************************************************************************************/
	public String		mError;

	/**
	 * Android string resource id shown to the user; several error types may share one id.
	 */
	public int			mMessageId;

	/************************************************************************************************************
	 * /*************************************************** Constructor
	 ***********************************************************************************************************/
	/**
	 * Dass Exception type creating object
	 * @param error - error string
	 * @param messageId - message id associate
	 */
	public ExceptionType(String error, int messageId) {
		// Both values are stored as given, with no null check on error.
		this.mError = error;
		this.mMessageId = messageId;
	}

	/************************************************************************************************************
	 * /******************************************************** Getters
	 ***********************************************************************************************************/
	public String getError() {
		return mError;
	}

	public int getMessageId() {
		return mMessageId;
	}
}
