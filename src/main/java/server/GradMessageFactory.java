/*
 * Front for building outbound messages: pricing work goes to a PricingMessageFactory and order
 * replies to a TradingMessageFactory. The two execution report methods differ only in the status
 * they pass along: FILLED for accepted orders, REJECTED for unknown symbols.
 */
package server;

import quickfix.FieldNotFound;
import quickfix.SessionID;
import quickfix.SessionNotFound;
import quickfix.field.OrdStatus;
import quickfix.field.Symbol;
import quickfix.fix44.ExecutionReport;
import quickfix.fix44.MarketDataRequest;
import quickfix.fix44.Message;
import quickfix.fix44.NewOrderSingle;

public class GradMessageFactory 
{
	/**
	 * Static, so every instance of this class shares the same two delegates and any state they
	 * hold.
	 */
	private static PricingMessageFactory pricingFactory = new PricingMessageFactory();
	private static TradingMessageFactory tradingFactory = new TradingMessageFactory();
	
	/**
	 * Returns either a full refresh snapshot or an unknown-symbol reject, as the pricing factory
	 * decides from the symbol.
	 */
	public Message getMarketData (MarketDataRequest request, SessionID sessionID) throws FieldNotFound, SessionNotFound 
	{
		return pricingFactory.getMarketDataDelegate(request);
	}
		  
	public void sendMDRequestReject(SessionID sessionID, char rejectReason, Symbol symbol) throws SessionNotFound  
	{
		pricingFactory.sendMDRequestRejectDelegate(sessionID, rejectReason, symbol);
	}
	
	public ExecutionReport createRejectingExecutionReport (NewOrderSingle message) throws FieldNotFound 
	{	
		return tradingFactory.createExecutionReportWithStatus(message,OrdStatus.REJECTED);
	}
	
	public ExecutionReport createExecutionReport (NewOrderSingle message) throws FieldNotFound 
	{
		return tradingFactory.createExecutionReportWithStatus(message,OrdStatus.FILLED);
	}            
}
