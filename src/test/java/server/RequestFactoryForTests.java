/*
 * Builds FIX 4.4 request messages for tests: market data requests for a given symbol, and one
 * fully populated buy order. The valid and invalid market data helpers differ only in the symbol
 * they pass to the shared builder.
 */
package server;

import java.util.Date;

import quickfix.StringField;
import quickfix.field.ClOrdID;
import quickfix.field.HandlInst;
import quickfix.field.MDEntryType;
import quickfix.field.MDReqID;
import quickfix.field.MDUpdateType;
import quickfix.field.MarketDepth;
import quickfix.field.OrdType;
import quickfix.field.OrderQty;
import quickfix.field.QuoteID;
import quickfix.field.SecurityType;
import quickfix.field.Side;
import quickfix.field.SubscriptionRequestType;
import quickfix.field.Symbol;
import quickfix.field.Text;
import quickfix.field.TransactTime;
import quickfix.fix44.MarketDataRequest;
import quickfix.fix44.NewOrderSingle;

public class RequestFactoryForTests {
	
	
	public static MarketDataRequest getValidMarketDataRequest() {
		return getMarketDataRequest("GBP/USD");
	}
	
	public static MarketDataRequest getInvalidMarketDataRequest() {
		return getMarketDataRequest("GBP/GBP");
	}

	/**
	 * Each request subscribes with snapshot plus updates and full refresh and has a fixed request
	 * ID. It carries one related-symbol group holding the instrument and tenor "SP", and asks for
	 * bid and offer entry types. The MarketDepth field is created with its no-argument
	 * constructor.
	 */
	static MarketDataRequest getMarketDataRequest(String instrument) {
		MarketDataRequest mdReq = new MarketDataRequest(new MDReqID("changeme"),
				new SubscriptionRequestType(SubscriptionRequestType.SNAPSHOT_PLUS_UPDATES), new MarketDepth());
		mdReq.set(new MDUpdateType(MDUpdateType.FULL_REFRESH));
		MarketDataRequest.NoRelatedSym tenorSymGroup = new MarketDataRequest.NoRelatedSym();
		tenorSymGroup.set(new Symbol(instrument));
		// Sets the tenor as a plain StringField with TenorValue's tag, which writes the same tag
		// and value a TenorValue would.
		tenorSymGroup.setField(new StringField(TenorValue.FIELD_NUM, "SP"));
		mdReq.addGroup(tenorSymGroup); 
		MarketDataRequest.NoMDEntryTypes mdEntryTypes = new MarketDataRequest.NoMDEntryTypes();
		mdEntryTypes.set(new MDEntryType(MDEntryType.BID));
		mdReq.addGroup(mdEntryTypes);
		// The same group object is reused, first as bid and then as offer.
		mdEntryTypes.set(new MDEntryType(MDEntryType.OFFER));
		mdReq.addGroup(mdEntryTypes);
		return mdReq;

	}

	/**
	 * The order is a forex market buy with fixed client order and quote IDs, and its transact time
	 * is taken when the method is called.
	 */
	public static NewOrderSingle getNewOrderSingle() {
		NewOrderSingle order = new NewOrderSingle(
				  new ClOrdID("MyClOrd"),
				  new Side(Side.BUY),
				  new TransactTime(new Date()),
				  new OrdType(OrdType.FOREX_MARKET));
		
		// Symbol, quantity 10,000, security type, HandlInst, QuoteID and Text are set after construction because
		// the constructor takes only four fields.
		order.set(new Symbol("GBP/USD"));
		order.set(new OrderQty(10000));
		order.set(new SecurityType("FOR"));
		order.set(new HandlInst(HandlInst.AUTOMATED_EXECUTION_ORDER_PUBLIC));
		order.set(new QuoteID("MyQuote"));
		order.set(new Text("MyText"));
		return order;
	}
}
