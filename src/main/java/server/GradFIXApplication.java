/*
 * Receives the QuickFIX engine's session and message callbacks. Every inbound and outbound message
 * is logged with its session and type, and at debug level with its full contents. Only inbound
 * application messages go further, into the handler's type dispatch. Logout passes the session to
 * the handler so it can clean up that session's subscriptions.
 */
package server;

import veltaDor.FixFields;
import veltaDor.FixVeltaDor;

import org.apache.log4j.LogMF;
import org.apache.log4j.Logger;

import quickfix.Application;
import quickfix.DoNotSend;
import quickfix.FieldNotFound;
import quickfix.IncorrectDataFormat;
import quickfix.IncorrectTagValue;
import quickfix.Message;
import quickfix.RejectLogon;
import quickfix.SessionID;
import quickfix.SessionNotFound;
import quickfix.UnsupportedMessageType;

public class GradFIXApplication implements Application 
{
	private final static Logger LOGGER = Logger.getLogger(GradFIXApplication.class);

	/**
	 * A single handler, created with the application and shared by all sessions, so the
	 * subscriptions it holds live as long as the application.
	 */
	FixMessageHandler fixMsgHandler = new FixMessageHandler();
    
	@Override
	public void fromAdmin(Message message, SessionID sessionID) throws FieldNotFound, IncorrectDataFormat, IncorrectTagValue, RejectLogon 
	{
		LogMF.info(LOGGER, "fromAdmin: [sessionID = {0}]", new Object[] {sessionID});
		LogMF.debug(LOGGER, "fromAdmin: Message={0}]", new Object[] {message});
		LogMF.info(LOGGER, "fromAdmin: [Message Type = {0}]", new Object[] {FixVeltaDor.getMsgType(FixFields.MSG_TYPE, message)});
	}
	
	@Override
	public void fromApp(Message message, SessionID sessionID) throws FieldNotFound,
			IncorrectDataFormat, IncorrectTagValue, UnsupportedMessageType 
	{
		LogMF.info(LOGGER, "fromApp: [sessionID = {0}]", new Object[] {sessionID});
		LogMF.debug(LOGGER, "fromApp: Message={0}]", new Object[] {message});
		LogMF.info(LOGGER, "fromApp: [Message Type = {0}]", new Object[] {FixVeltaDor.getMsgType(FixFields.MSG_TYPE, message)});
		// crack picks the onMessage overload matching the message's concrete type; a type with no
		// overload raises UnsupportedMessageType, which propagates back to the engine.
		fixMsgHandler.crack(message, sessionID);
		
	}

	@Override
	public void onCreate(SessionID sessionID) 
	{
		LogMF.info(LOGGER, "onCreate: [sessionID = {0}]", new Object[] {sessionID});
	}

	@Override
	public void onLogon(SessionID sessionID) 
	{
		LogMF.info(LOGGER, "onLogon: [sessionID = {0}]", new Object[] {sessionID});
	}

	@Override
	public void onLogout(SessionID sessionID) 
	{
		LogMF.info(LOGGER, "onLogout: [sessionID = {0}]", new Object[] {sessionID});
		// The Application interface's onLogout declares no checked exceptions, so SessionNotFound
		// has to be caught here and is only logged.
		try 
		{
			fixMsgHandler.onLogout(sessionID);
		}
		catch (SessionNotFound e) 
		{
			LogMF.error(LOGGER, "onLogout ERROR: sessionID = {0} not found", new Object[] {sessionID});
		}
		
	}

	@Override
	public void toAdmin(Message message, SessionID sessionID) 
	{
		LogMF.info(LOGGER, "toAdmin: [sessionID = {0}]", new Object[] {sessionID});
		LogMF.debug(LOGGER, "toAdmin: Message={0}]", new Object[] {message});
		LogMF.info(LOGGER, "toAdmin: [Message Type = {0}]", new Object[] {FixVeltaDor.getMsgType(FixFields.MSG_TYPE, message)});		
	}

	/**
	 * Never throws DoNotSend, so every outgoing application message is sent after being logged.
	 */
	@Override
	public void toApp(Message message, SessionID sessionID) throws DoNotSend 
	{
		LogMF.info(LOGGER, "toApp: [sessionID = {0}]", new Object[] {sessionID});
		LogMF.debug(LOGGER, "toApp: Message={0}]", new Object[] {message});
		LogMF.info(LOGGER, "toApp: [Message Type = {0}]", new Object[] {FixVeltaDor.getMsgType(FixFields.MSG_TYPE, message)});		
	}
}
