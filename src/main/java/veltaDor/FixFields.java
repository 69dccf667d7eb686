/*
 * Names FIX tag numbers as constants; getFieldNumber supplies the number that lookups match as a
 * tag= prefix. MARKET_DATA_REQUEST_ID and MDReqID both carry 262, so either reads the same field.
 */
package veltaDor;

public enum FixFields {
	
	FIX_VERSION(8),
	SYMBOL(55),
	MSG_SEQUENCE_NUMBER(34),
	MARKET_DATA_REQUEST_ID(262),
	TENOR(6215),
	MSG_TYPE(35),
	NoMDEntries(268),
	MDEntryType(269),
	MDEntryPx(270),
	MDEntrySize(271),
	QuoteEntryID(299),
	MDReqID(262),
	MDReqRejReason(281),
	SIDE(54),
	ORDER_QTY(38),
	TransactTime(60),
	OrdType(40),
	SecurityType(167),
	HandlInst(21),
	QuoteID(117),
	Price(6),
	ClOrdID(11),
	OrderID(37),
	OrdStatus(39);
	
	private int fieldNumber;
	
	FixFields(int fieldNumber){
		this.fieldNumber = fieldNumber;
	}
	
	public int getFieldNumber(){
		return fieldNumber;
	}
	
}
