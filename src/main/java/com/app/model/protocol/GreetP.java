/*
 * Reply to a greet request, adding a uid to the shared error fields.
 */
package com.app.model.protocol;

public class GreetP extends BaseProtocol {
	private String uid;

	public String getUid() {
		return uid;
	}
}
