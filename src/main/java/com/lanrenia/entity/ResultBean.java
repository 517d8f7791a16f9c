/*
 * Exposes a result code, a message and a data string as public fields, with no accessors.
 */
package com.lanrenia.entity;

public class ResultBean {

	public int result;
	public String message;
	public String data;
}
