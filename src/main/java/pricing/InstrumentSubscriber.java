/*
 * Declares the market data subscription operations: start one from a MarketDataRequest for a
 * session, stop one symbol for a session, or stop everything a session holds.
 */
package pricing;

import quickfix.FieldNotFound;
import quickfix.SessionID;
import quickfix.SessionNotFound;
import quickfix.field.Symbol;
import quickfix.fix44.MarketDataRequest;

/**
 * Manages market data subscriptions per session and symbol.
 */
public interface InstrumentSubscriber {

	void addSubscription(final SessionID sessionID, final MarketDataRequest marketDataRequest)	throws FieldNotFound, SessionNotFound;
	void cleanUpSubscriptions(SessionID sessionID) throws SessionNotFound;
	void removeSymbolSubscription(SessionID sessionID, Symbol symbol) throws SessionNotFound;
	
}
