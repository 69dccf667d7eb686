/*
 * Forwards a FIX 4.4 message to the engine's static send for the given session; SessionNotFound is
 * thrown when no session has that ID.
 */
package server;

import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionNotFound;
import quickfix.fix44.Message;

public class MessageSender 
{
	public void sendToTarget(Message message, SessionID sessionId) throws SessionNotFound
	{
		Session.sendToTarget(message, sessionId);
	}
}
