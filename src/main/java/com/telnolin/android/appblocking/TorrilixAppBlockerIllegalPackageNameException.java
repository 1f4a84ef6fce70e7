package com.telnolin.android.appblocking;

/**
 * Thrown by TorrilixAppBlocker to indicate that an illegal package name was used as an argument.
 */
public final class TorrilixAppBlockerIllegalPackageNameException extends RuntimeException
{
	private static final long serialVersionUID = -5244416173913352312L;


	/**
	 * Constructs an exception.
	 * 
	 * @param message the detail message for this exception.
	 */
	TorrilixAppBlockerIllegalPackageNameException(String message)
	{
		super(message);
	}
}
