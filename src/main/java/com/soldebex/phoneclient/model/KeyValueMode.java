/*
 * Serializable key/value pair with an extra data string, so it can be passed as an Intent extra.
 */
package com.soldebex.phoneclient.model;

import java.io.Serializable;

public class KeyValueMode implements Serializable {
	private String key;
	private String value;
	private String data;

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	public String getData() {
		return data;
	}
}
