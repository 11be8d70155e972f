/*
 * Read-only pair of an error code and its message, passed with each proxy state; the no-argument
 * constructor gives code 0.
 */
package com.proxy.ivan;

public class IvanError {
	private int code;
	private String msg;

	public IvanError() {
		this(0, "");
	}

	public IvanError(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
