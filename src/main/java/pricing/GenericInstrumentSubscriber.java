package pricing;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.LogMF;
import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.SessionID;
import quickfix.SessionNotFound;
import quickfix.field.MDReqRejReason;
import quickfix.field.Symbol;
import quickfix.fix44.MarketDataRequest;

import server.GradMessageFactory;

/**
 * Instrument subscriber implementation.
 */

public class GenericInstrumentSubscriber implements InstrumentSubscriber {

	private static final Logger LOGGER = Logger.getLogger(GenericInstrumentSubscriber.class);

	/**
	 * One inner map per session, from symbol to its running timer. Each entry owns a live timer,
	 * so it must be cancelled before the entry is dropped.
	 */
	private Map<SessionID, Map<Symbol, IntervalTaskUpdate>> subscriptions;
	private PriceGenerator priceGenerator;
	private GradMessageFactory messageFactory = new GradMessageFactory();

	public GenericInstrumentSubscriber(PriceGenerator priceGenerator) {
		this.priceGenerator = priceGenerator;
		subscriptions = new HashMap<SessionID, Map<Symbol, IntervalTaskUpdate>>();
	}
	/**
	 * -adds a new subscription for a particular client's session and instrument taken from the MarketDataRequest.
	 * -each new MarketDataRequest is added to a map for every client.
	 * -instantiates an Interval object with the MarketDataRequest, which sends price updates every {@value IntervalTaskUpdate#INTERVAL} milliseconds.
	 * -if symbol already exists, an MDRequestReject is sent back to the client.
	 */
	@Override
	public void addSubscription(final SessionID sessionID, final MarketDataRequest marketDataRequest) throws FieldNotFound, SessionNotFound {
		
		final MarketDataRequest.NoRelatedSym noRelatedSym = new MarketDataRequest.NoRelatedSym();
		final int count = marketDataRequest.getGroupCount(noRelatedSym.getFieldTag());
		Symbol symbol = null;
		
		// Only the last symbol in the NoRelatedSym group is kept. With an empty group, symbol
		// stays null.
		for (int i = 1; i <= count; i++) {
			marketDataRequest.getGroup(i, noRelatedSym);
			symbol = noRelatedSym.getSymbol();
		}
		
		if (subscriptions.containsKey(sessionID)) {
			addToExistingSessionID(sessionID, marketDataRequest, symbol);
		} else {
			Map<Symbol, IntervalTaskUpdate> map = new HashMap<Symbol, IntervalTaskUpdate>();
			// Constructing IntervalTaskUpdate starts sending prices at once, because its delay is
			// 0.
			map.put(symbol, new IntervalTaskUpdate(sessionID, marketDataRequest, priceGenerator));
			subscriptions.put(sessionID, map);
			LogMF.info(LOGGER, "PriceSubscriber ADDED SUBSCRIPTION for new sessionID={0} with symbol={1}", sessionID.toString(), symbol.getValue());
		}
	}
	
	private void addToExistingSessionID(SessionID sessionID, MarketDataRequest marketDataRequest, Symbol symbol) throws SessionNotFound {
		Map<Symbol, IntervalTaskUpdate> symbolMapForSession = subscriptions.get(sessionID);
		// A duplicate symbol is rejected with code '1', and the existing subscription keeps
		// running untouched.
		if (symbolMapForSession.containsKey(symbol)) {
			LogMF.error(LOGGER, "sessionID={0} and symbol={1} ALREADY EXISTS", new Object[] { sessionID.toString(), symbol.toString() });
			messageFactory.sendMDRequestReject(sessionID, MDReqRejReason.DUPLICATE_MDREQID, symbol);
		} else {
			symbolMapForSession.put(symbol, new IntervalTaskUpdate(sessionID, marketDataRequest, priceGenerator));
			LogMF.info(LOGGER, "PriceSubscriber ADDED SUBSCRIPTION for existing sessionID={0} with symbol={1}", sessionID.toString(), symbol.toString());
		}
	}
	
	/**
	 * Finds all symbol subscriptions for a particular sessionID and cancels the associated interval timers.
	 * Then removes the sessionID key and entries from the subscriptions map.
	 */
	@Override
	public void cleanUpSubscriptions(SessionID sessionID) throws SessionNotFound {
		// An unknown session is only logged here; no reject is sent, unlike in
		// removeSymbolSubscription.
		if (!subscriptions.containsKey(sessionID)) {
			LogMF.error(LOGGER, "sessionID={0} NOT FOUND", new Object[] { sessionID.toString() });
			return;
		}
		for (Map.Entry<Symbol, IntervalTaskUpdate> sessionEntry : subscriptions.get(sessionID).entrySet()) {
			// Every timer is cancelled before the session's map is removed; otherwise those tasks
			// would keep sending after the entry is gone.
			sessionEntry.getValue().cancelTimerTask();
		}
		LogMF.info(LOGGER, "PriceSubscriber REMOVED ALL subscriptions for sessionID={0}", sessionID.toString());
		subscriptions.remove(sessionID);
	}
	/**
	 * removes the timer and symbol subscription for a particular sessionID and symbol.
	 * One sends an MDRequestReject to the client if either the sessionID or symbol is not found.
	 */
	@Override
	public void removeSymbolSubscription(SessionID sessionID, Symbol symbol) throws SessionNotFound {
		// sessionMap is null for an unknown session; it is only read in the else-if branch, after
		// containsKey has passed.
		Map<Symbol, IntervalTaskUpdate> sessionMap = subscriptions.get(sessionID);		
		if (!subscriptions.containsKey(sessionID)) {
			LogMF.error(LOGGER, "sessionID={0} NOT FOUND", new Object[] { sessionID.toString() });
			// Unknown session sends reject code '9'; unknown symbol sends code '0'.
			messageFactory.sendMDRequestReject(sessionID, MDReqRejReason.UNSUPPORTED_TRADINGSESSIONID, symbol);
		} else if (!sessionMap.containsKey(symbol)) {
			LogMF.error(LOGGER, "symbol={0} NOT FOUND", new Object[] { symbol.toString() });
			messageFactory.sendMDRequestReject(sessionID, MDReqRejReason.UNKNOWN_SYMBOL, symbol);
		} else {
			LogMF.info(LOGGER, "PriceSubscriber REMOVE SUBSCRIPTIONS for sessionID={0} and symbol={1}", sessionID.toString(), symbol.getValue());
			// Cancel first, then remove, so no timer is left running without a map entry.
			sessionMap.get(symbol).cancelTimerTask();
			sessionMap.remove(symbol);
		}
	}
}
