/*
 * Handles inbound FIX 4.4 application messages that the cracker dispatches by type: market data
 * requests start or stop price subscriptions, and new orders are answered with one execution
 * report. Each symbol is first checked against the price generator. An unknown symbol gets a
 * market data reject or a rejected execution report. A known symbol goes to the subscriber or gets
 * a filled report. Execution reports go out on the session that SessionGetter derives from the
 * incoming one, and logout hands the session to the subscriber's cleanup.
 */
package server;

import veltaDor.FixFields;
import veltaDor.FixVeltaDor;

import org.apache.log4j.LogMF;
import org.apache.log4j.Logger;

import pricing.GenericInstrumentSubscriber;
import pricing.InstrumentSubscriber;
import pricing.PriceGenerator;
import pricing.StaticSeededPriceGenerator;

import quickfix.FieldNotFound;
import quickfix.IncorrectTagValue;
import quickfix.MessageCracker;
import quickfix.SessionID;
import quickfix.SessionNotFound;
import quickfix.UnsupportedMessageType;
import quickfix.field.MDReqRejReason;
import quickfix.field.Side;
import quickfix.field.SubscriptionRequestType;
import quickfix.fix44.ExecutionReport;
import quickfix.fix44.MarketDataRequest;
import quickfix.fix44.NewOrderSingle;

public class FixMessageHandler extends MessageCracker 
{
	private final static Logger LOGGER = Logger.getLogger(FixMessageHandler.class);
	
	private final GradMessageFactory messageFactory;
	private final MessageSender messageSender;
	private InstrumentSubscriber instrumentSubscriber;
	/**
	 * Used only for the symbol checks in this class; the subscriber is built with a separate
	 * generator instance.
	 */
	private final PriceGenerator priceGenerator = new StaticSeededPriceGenerator();

	public FixMessageHandler() 
	{
		messageSender = new MessageSender();
		messageFactory = new GradMessageFactory();
		instrumentSubscriber = new GenericInstrumentSubscriber(new StaticSeededPriceGenerator());
	}
        
	/**
	 * Exceptions from reading fields or sending the reject are not caught here, so they pass back
	 * to whoever called crack.
	 */
	public void onMessage(MarketDataRequest message, SessionID sessionID)
			throws FieldNotFound, UnsupportedMessageType, IncorrectTagValue, SessionNotFound 
	{
		if (priceGenerator.symbolExists(FixVeltaDor.getSymbol(message))) 
		{
			// Any request type other than snapshot plus updates is logged as "Unsubscribe", even
			// though subscribeOrUnsubscribe acts on only two types.
			LogMF.info(LOGGER, "RECIEVED MarketDataRequest from sessionID={0} and SubscriptionRequestType={1}",
				new Object[] {sessionID, message.getField(new SubscriptionRequestType()).getValue() == SubscriptionRequestType.SNAPSHOT_PLUS_UPDATES ? "Subscribe" : "Unsubscribe"});
			
			subscribeOrUnsubscribe(message, sessionID);
		}
		else 
		{
			LogMF.info(LOGGER, "REJECTED symbol={0} because does not exist", new Object[] {FixVeltaDor.getSymbol(message).getValue()});
			messageFactory.sendMDRequestReject(sessionID, MDReqRejReason.UNKNOWN_SYMBOL, FixVeltaDor.getSymbol(message));
		}   
	}

	/**
	 * Snapshot plus updates adds a subscription built from the whole request, while
	 * disable-previous removes only this symbol for this session. Any other type, such as a plain
	 * snapshot, changes nothing and sends no reply.
	 */
	private void subscribeOrUnsubscribe(MarketDataRequest message,
			SessionID sessionID) throws FieldNotFound, SessionNotFound 
	{
		if (message.getField(new SubscriptionRequestType()).getValue() == SubscriptionRequestType.SNAPSHOT_PLUS_UPDATES) 
		{ // subscribe
			instrumentSubscriber.addSubscription(sessionID, message);
		}
		else if (message.getField(new SubscriptionRequestType()).getValue() == SubscriptionRequestType.DISABLE_PREVIOUS_SNAPSHOT_PLUS_UPDATE_REQUEST) 
		{
			instrumentSubscriber.removeSymbolSubscription(sessionID, FixVeltaDor.getSymbol(message));
		}
	}
    
	/**
	 * Every exception, including a failed send, is caught and logged at the end, so the caller
	 * never sees a failure and the order can go unanswered.
	 */
	public void onMessage(NewOrderSingle message, SessionID sessionID) 
	{
		try 
		{
			if (!priceGenerator.symbolExists(message.getSymbol()))  {
				LogMF.info(LOGGER, "Received NewOrderSingle for instrument {0} and rejecting", new Object[] {message.getSymbol().getValue()});
				ExecutionReport executionReport = messageFactory.createRejectingExecutionReport(message);
				// Sent on the trade session for this session ID; if the engine has no such
				// session, SessionGetter falls back to the incoming ID.
				messageSender.sendToTarget(executionReport, new SessionGetter().getTradeSession(sessionID));
			}
			else
			{	
				ExecutionReport executionReport = messageFactory.createExecutionReport(message);

				// The field logging below runs only after a successful send; a SessionNotFound
				// here skips straight to the catch block.
				messageSender.sendToTarget(executionReport, new SessionGetter().getTradeSession(sessionID));
				

				// Side.BUY is the char '1', so the report's side is compared with "1", and any
				// other side value is logged as SELL.
				String side = FixVeltaDor.getField(FixFields.SIDE,executionReport).equals(String.valueOf(Side.BUY)) ? "BUY" : "SELL";
				LogMF.info(LOGGER, "Sending ExecutionReport: Side = {0}", side);	
				LogMF.info(LOGGER, "Sending ExecutionReport: SYMBOL = {0}",FixVeltaDor.getField(FixFields.SYMBOL,executionReport));
				LogMF.info(LOGGER, "Sending ExecutionReport: ORDER_QTY = {0}",FixVeltaDor.getField(FixFields.ORDER_QTY,executionReport));
				LogMF.info(LOGGER, "Sending ExecutionReport: TransactTime = {0}",FixVeltaDor.getField(FixFields.TransactTime,executionReport));
				LogMF.info(LOGGER, "Sending ExecutionReport: OrderID = {0}",FixVeltaDor.getField(FixFields.OrderID,executionReport));
				LogMF.info(LOGGER, "Sending ExecutionReport: SecurityType {0}",FixVeltaDor.getField(FixFields.SecurityType,executionReport));
				LogMF.info(LOGGER, "Sending ExecutionReport: HandlInst = {0}",FixVeltaDor.getField(FixFields.HandlInst,executionReport));
				LogMF.info(LOGGER, "Sending ExecutionReport: OrdStatus = {0}",FixVeltaDor.getField(FixFields.OrdStatus,executionReport));
				LogMF.info(LOGGER, "Sending ExecutionReport: Price = {0}",FixVeltaDor.getField(FixFields.Price,executionReport));
				LogMF.info(LOGGER, "Sending ExecutionReport: ClOrdID = {0}",FixVeltaDor.getField(FixFields.ClOrdID,executionReport));
			}
		}
		
		catch (Exception e) 
		{
			LogMF.error(LOGGER, e, "onMessage: NewOrderSingle: {0}", new Object[] {message});
		}
	}
	
	/**
	 * Called from the application's logout callback, which catches the SessionNotFound this can
	 * throw.
	 */
	public void onLogout(SessionID sessionID) throws SessionNotFound 
	{
		instrumentSubscriber.cleanUpSubscriptions(sessionID);
	}
}
