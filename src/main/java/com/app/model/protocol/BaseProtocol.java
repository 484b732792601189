/*
 * Base of the server reply classes; subclasses add their own fields and inherit error and
 * error_reason.
 */
package com.app.model.protocol;

/**
 * 服务器回复的公共部分: error为0表示成功, error_reason是给用户看的说明。
 */
public class BaseProtocol {
	private int error;
	private String error_reason;

	public int getError() {
		return error;
	}

	public String getError_reason() {
		return error_reason;
	}

	public enum Error {
		/**
		 * Only the success code 0 is named, so getError can be compared with ErrorNone.getValue().
		 */
		ErrorNone(0);

		private int value;

		Error(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
