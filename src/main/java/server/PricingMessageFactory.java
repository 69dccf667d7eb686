/*
 * Builds market data replies from generated prices. A known symbol gets a full refresh snapshot
 * carrying the request's ID, a tenor of "SP", three bid entries at the generated price and three
 * offer entries at or slightly above it, each with its own quote entry ID. An unknown symbol gets
 * an unknown-symbol reject instead. Rejects for subscription requests are built and sent directly
 * on the given session.
 */
package server;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import veltaDor.FixVeltaDor;

import pricing.PriceGenerator;
import pricing.StaticSeededPriceGenerator;

import quickfix.FieldNotFound;
import quickfix.Group;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionNotFound;
import quickfix.field.MDEntryPx;
import quickfix.field.MDEntrySize;
import quickfix.field.MDEntryType;
import quickfix.field.MDReqID;
import quickfix.field.MDReqRejReason;
import quickfix.field.QuoteEntryID;
import quickfix.field.Symbol;
import quickfix.field.Text;
import quickfix.fix44.MarketDataRequest;
import quickfix.fix44.MarketDataRequestReject;
import quickfix.fix44.MarketDataSnapshotFullRefresh;
import quickfix.fix44.MarketDataSnapshotFullRefresh.NoMDEntries;
import quickfix.fix44.Message;

public class PricingMessageFactory 
{

	/**
	 * Static counter appended to every quote entry ID. It is shared by all instances and never
	 * reset, so the counter part differs even for IDs made in the same millisecond.
	 */
	private static int quoteIdNo = 0;
	
	PriceGenerator priceGenerator = new StaticSeededPriceGenerator();
	
	public Message getMarketDataDelegate(MarketDataRequest request) throws FieldNotFound 
	{	
		Symbol symbol = FixVeltaDor.getSymbol(request);	
		
		if (invalidSymbol(symbol))  {
			return getRejectMessage();
		} 
		
		else
		{
			MarketDataSnapshotFullRefresh response = getUnchangingResponseFields(request, symbol);
			BigDecimal price = priceGenerator.getPrice(symbol);
			addBidAskGroups(symbol.getValue(), response, price);
			return response;
		}
	}
	
	public void sendMDRequestRejectDelegate(SessionID sessionID, char rejectReason, Symbol symbol) throws SessionNotFound
	{
		// The request ID on the reject is the fixed text "Rejection", and the rejected symbol
		// travels in the Text field.
		MarketDataRequestReject MDRequestReject = new MarketDataRequestReject(new MDReqID("Rejection"));
		MDRequestReject.set(new Text(symbol.getValue()));
		MDRequestReject.set(new MDReqRejReason(rejectReason));	
		Session.sendToTarget(MDRequestReject, sessionID);
	}

	private MarketDataSnapshotFullRefresh getUnchangingResponseFields(
			MarketDataRequest request, Symbol symbol) throws  FieldNotFound 
	{
		MarketDataSnapshotFullRefresh response = new MarketDataSnapshotFullRefresh();
		response.set(symbol);
		// Copies MDReqID from the request so the reply can be matched to it; a request without
		// that field throws FieldNotFound.
		response.setField(request.getField(new MDReqID()));
		response.setField(new TenorValue("SP"));
		return response;
	}

	private boolean invalidSymbol(Symbol symbol) {
		return !priceGenerator.symbolExists(symbol);
	}

	private MarketDataRequestReject getRejectMessage()
	{
		MarketDataRequestReject rejectMsg = new MarketDataRequestReject(new MDReqID("Rejection"));
		rejectMsg.set(new MDReqRejReason(MDReqRejReason.UNKNOWN_SYMBOL));	
		return rejectMsg;
	}

	/**
	 * Sizes step up by one million per level, so bids and offers both come out as 1,000,000,
	 * 2,000,000 and 3,000,000. Every bid has the same price, while each offer adds its own random
	 * amount in [0, 0.05): a price of 1.25 and a draw of 0.4 give an offer of 1.27.
	 */
	private void addBidAskGroups(String instrumentCaplinFormat, MarketDataSnapshotFullRefresh data, BigDecimal price) 
	{
		Group group;
		int GFA = 0;

		for (int i=0 ; i < 3 ; i++)
		{
			GFA = GFA + 1000000;	
			group = getBidGroupFields(price, GFA, instrumentCaplinFormat);
			data.addGroup(group);
		}
		
		GFA =0;
		
		// offers are the price plus a small random spread
		for (int i=0 ; i < 3 ; i++)
		{
			GFA = GFA + 1000000;
			BigDecimal addAmount = new BigDecimal(0.05 * Math.random()) ;
			group = getOfferGroupFields(price.add(addAmount), GFA, instrumentCaplinFormat); 
			data.addGroup(group);
		}
	}

	private Group getOfferGroupFields(BigDecimal price, int GFA, String instrument) 
	{
		String quoteEntryId = getQuoteEntryId(instrument);
		
		NoMDEntries group = new NoMDEntries();
		group.set(new MDEntryType(MDEntryType.OFFER));
		// Rounded to five decimals with ties going down, so 1.234565 becomes 1.23456 while
		// 1.234566 becomes 1.23457.
		group.set(new MDEntryPx(price.setScale(5,BigDecimal.ROUND_HALF_DOWN).doubleValue()));
		group.set(new MDEntrySize(GFA));
		group.set(new QuoteEntryID(quoteEntryId));
		return group;
	}
	
	private NoMDEntries getBidGroupFields(BigDecimal price, int GFAmount, String instrument) 
	{
		String quoteEntryId = getQuoteEntryId(instrument);
		
		NoMDEntries group = new NoMDEntries();
		group.set(new MDEntryType(MDEntryType.BID));
		group.set(new MDEntryPx(price.setScale(5,BigDecimal.ROUND_HALF_DOWN).doubleValue()));
		group.set(new MDEntrySize(GFAmount));
		group.set(new QuoteEntryID(quoteEntryId));
		return group;
	}
	
	private String getQuoteEntryId(String instrument) 
	{
		String quoteEntryId = instrument;
		quoteEntryId = quoteEntryId + "_TIER1" + "_S" + "_";
		// A single S prints milliseconds unpadded, so 5 ms past the second with counter value 12
		// gives GBP/USD_TIER1_S_14:03:07.5_12.
		quoteEntryId = quoteEntryId + new SimpleDateFormat("HH:mm:ss.S").format(new Date());
		quoteEntryId += "_";
		quoteEntryId += quoteIdNo++;
		return quoteEntryId;
	}
}
