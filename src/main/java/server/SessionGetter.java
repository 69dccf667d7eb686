/*
 * Maps a session to its order counterpart: the same BeginString and TargetCompID, with the
 * SenderCompID replaced by the orders constant. When the engine has no such session, the incoming
 * ID is returned unchanged, so replies then go back on the original session.
 */
package server;

import quickfix.Session;
import quickfix.SessionID;

public class SessionGetter 
{	
	private static final String ORDERS_SENDER_COMP_ID = "CAPLIN_FIX_ORDERS";

	private SessionID lookupSession(SessionID sessionID, String senderCompID) 
	{
		Session tradeSession = Session.lookupSession(new SessionID(
				sessionID.getBeginString(), senderCompID,
				sessionID.getTargetCompID()));
		if (tradeSession != null) 
		{
			if (tradeSession.getSessionID() != null) 
			{
				sessionID = tradeSession.getSessionID();
			}
		}
		return sessionID;
	}
	
	SessionID getTradeSession(SessionID sessionID) 
	{
		return lookupSession(sessionID, ORDERS_SENDER_COMP_ID);
	}
}
