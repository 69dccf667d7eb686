/*
 * Reads fields from a quickfix message by splitting its text form into tag=value pieces and
 * matching the tag number. getField keeps the first match; getSymbol and getMsgType build on it.
 */
package veltaDor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import quickfix.Message;
import quickfix.field.Symbol;

public class FixVeltaDor {

	private final static HashMap<String, String> typeNames = new HashMap<String, String>();
	static{
		typeNames.put("0", "Heartbeat");
		typeNames.put("2", "ResendRequest");
		typeNames.put("5", "Logout");
		typeNames.put("8", "Trade Report (ExecutionReport)");
		typeNames.put("A", "Logon");
		typeNames.put("D", "Trade Request (OrderSingle)");
		typeNames.put("V", "Subscription (MarketDataRequest)");
		typeNames.put("W", "Subscription Full Refresh (MarketDataSnapshotFullRefresh)");
		typeNames.put("Y", "Subscription Reject (MarketDataRequestReject)");
		typeNames.put("J", "Allocation");
	}
	
	
	public static Symbol getSymbol(final Message message){
		return new Symbol(getField(FixFields.SYMBOL, message));
	}

	public static String getMsgType(FixFields msgType, final Message message) {
		final String value = getField(msgType, message);
		String messageName = typeNames.get(value);
		if (messageName == null) {
			// An unlisted type code falls back to the whole message text as the label.
			messageName = "Message type: " + message.toString();
		}
		return messageName;
	}
	
	public static String getField(FixFields fieldID, Message message) {
		// A message with no such tag leaves the list empty, and get(0) then throws
		// IndexOutOfBoundsException.
		return getEveryValueAssociatedWithFieldType(fieldID, message).get(0);
	}
		
	public static List<String> getEveryValueAssociatedWithFieldType(FixFields fieldID, Message message) {
		List<String> values = new ArrayList<String>();
		// The trailing = prevents prefix clashes: 55= matches 55=EUR/USD but not 555=...; repeated
		// tags are all collected in text order.
		final String key = fieldID.getFieldNumber() + "=";
		for (String field : parseFixString(message)) {
			if (field.startsWith(key)) {
				values.add(getFIXValue(key, field));
			}
		}
		return values;
	}
	
	public static String getFIXValue(String key, String field) {
		return field.substring(key.length());
	}
	
	public static String[] parseFixString(Message rawMessage) {

		// Character 1 is the SOH separator between FIX fields.
		final String delimiter = Character.toString ((char) 1);
		return rawMessage.toString().split(delimiter);
	}	
	
}
