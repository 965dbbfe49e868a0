/*
 * Holds a response's status code, message and typed payload T; there are no setters, so the fields
 * are only read here.
 */
package com.soldebex.phoneclient.model;

public class APIResult<T> {
	private int status;
	private String message;
	private T data;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}
}
