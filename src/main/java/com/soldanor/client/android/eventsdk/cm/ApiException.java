/*
 * Checked exception whose message describes a rejected content API response.
 */
package com.soldanor.client.android.eventsdk.cm;

public class ApiException extends Exception {

	private static final long serialVersionUID = -3879685793178984252L;

	public ApiException(String msg) {
		super(msg);
	}

}
