/*
 * Custom FIX string field with tag 6215; it can be set on or read from messages like any standard
 * QuickFIX string field.
 */
package server;

import quickfix.StringField;

public class TenorValue extends StringField {

	private static final long serialVersionUID = 7450428203554234163L;
	
	public static final int FIELD_NUM = 6215;

	public TenorValue() {
		super(FIELD_NUM);
	}

	public TenorValue(String data) {
		super(FIELD_NUM, data);
	}
}
