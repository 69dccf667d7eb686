/*
 * Maps single-character FIX MsgType values to readable labels, using a table filled once when the
 * class loads.
 */
package veltaDor;

import java.util.HashMap;

/**
 * Maps FIX message type codes to descriptive names.
 */
class FixMessageTypes {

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
	
	/**
	 * Returns null for any code outside the ten listed, so callers need their own fallback.
	 */
	static String get(String fixName) {
		return typeNames.get(fixName);
	}
	
}
