/*
 * Checks the FIX server end to end: class setup attaches a log4j appender to GradFIXApplication's
 * logger, starts the server through GradFIXServer.start and logs a FIX 4.4 initiator on to both
 * the rates and orders sessions. Every application message the client receives goes into one
 * shared queue. Each test sends with Session.sendToTarget and then calls await, which drains the
 * queue until a message from the given sender, of the given type and with the given tag value
 * appears. Queue, subscriptions and log persist across tests, so each test uses its own pair or
 * order ID to keep other tests' messages from matching.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import veltaDor.FixFields;
import veltaDor.FixVeltaDor;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import quickfix.Acceptor;
import quickfix.ApplicationAdapter;
import quickfix.DefaultMessageFactory;
import quickfix.Initiator;
import quickfix.MemoryStoreFactory;
import quickfix.Message;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionSettings;
import quickfix.SocketInitiator;
import quickfix.field.ClOrdID;
import quickfix.field.MDReqRejReason;
import quickfix.field.MsgType;
import quickfix.field.OrdStatus;
import quickfix.field.SenderCompID;
import quickfix.field.SubscriptionRequestType;
import quickfix.field.Symbol;
import quickfix.field.Text;
import quickfix.fix44.MarketDataRequest;
import quickfix.fix44.NewOrderSingle;

/**
 * Starts the server as GradFIXServer does, with its shipped settings on 127.0.0.1, logs a client
 * on as FIXCLIENT to both sessions and checks what comes back over the wire.
 */
public class TestRespondsToMarketDataRequests {

	private static final String RATES = "CAPLIN_FIX_RATES";
	private static final String ORDERS = "CAPLIN_FIX_ORDERS";
	private static final SessionID CLIENT_RATES = new SessionID("FIX.4.4", "FIXCLIENT", RATES);
	private static final SessionID CLIENT_ORDERS = new SessionID("FIX.4.4", "FIXCLIENT", ORDERS);
	/**
	 * Never cleared; messages a test did not consume, such as repeated snapshots, stay here and
	 * are discarded by later await calls.
	 */
	private static final BlockingQueue<Message> received = new LinkedBlockingQueue<Message>();
	/**
	 * The appender may add entries on session threads while a test reads the list; a copy-on-write
	 * list allows both.
	 */
	private static final List<String> logged = new CopyOnWriteArrayList<String>();
	private static Acceptor server;
	private static Initiator client;

	@BeforeClass
	public static void logOnToTheServer() throws Exception {
		// Attached before the server starts so that the logon traffic is captured too.
		Logger.getLogger(GradFIXApplication.class).addAppender(new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				logged.add(event.getRenderedMessage());
			}
			@Override
			public void close() {
			}
			@Override
			public boolean requiresLayout() {
				return false;
			}
		});
		server = GradFIXServer.start(new String[0]);
		// The two session sections match CLIENT_RATES and CLIENT_ORDERS; ResetOnLogon restarts
		// sequence numbers on each logon, which the logout test relies on when it logs on again.
		String settings = "[default]\nConnectionType=initiator\nBeginString=FIX.4.4\nSenderCompID=FIXCLIENT\n"
				+ "SocketConnectHost=127.0.0.1\nSocketConnectPort=9880\nHeartBtInt=30\nReconnectInterval=1\n"
				+ "NonStopSession=Y\nResetOnLogon=Y\nDataDictionary=FIX44.xml\nValidateUserDefinedFields=N\n"
				+ "AllowUnknownMsgFields=Y\n[session]\nTargetCompID=" + RATES + "\n[session]\nTargetCompID=" + ORDERS + "\n";
		// Only application messages are queued; admin messages such as Logon and Heartbeat go to
		// the adapter's other callbacks.
		client = new SocketInitiator(new ApplicationAdapter() {
			@Override
			public void fromApp(Message message, SessionID sessionID) {
				received.add(message);
			}
		}, new MemoryStoreFactory(), new SessionSettings(new ByteArrayInputStream(settings.getBytes())),
				new DefaultMessageFactory());
		client.start();
		// client.start returns before logon completes, so both sessions are waited for.
		awaitLoggedOn(CLIENT_RATES, true);
		awaitLoggedOn(CLIENT_ORDERS, true);
	}

	@AfterClass
	public static void stop() {
		client.stop();
		server.stop();
	}

	@Test
	public void testRespondsToMarketDataRequest() throws Exception {
		send(RequestFactoryForTests.getMarketDataRequest("EUR/USD"), CLIENT_RATES);
		Message snapshot = await(RATES, "W", Symbol.FIELD, "EUR/USD");
		// Three bids ("0") then three offers ("1"), with sizes of one, two and three million on
		// each side, in message order.
		assertEquals(Arrays.asList("0", "0", "0", "1", "1", "1"),
				FixVeltaDor.getEveryValueAssociatedWithFieldType(FixFields.MDEntryType, snapshot));
		assertEquals(Arrays.asList("1000000", "2000000", "3000000", "1000000", "2000000", "3000000"),
				FixVeltaDor.getEveryValueAssociatedWithFieldType(FixFields.MDEntrySize, snapshot));
	}

	@Test
	public void unknownPairIsRejected() throws Exception {
		send(RequestFactoryForTests.getMarketDataRequest("XXX/YYY"), CLIENT_RATES);
		assertEquals('0', await(RATES, "Y", Text.FIELD, "XXX/YYY").getChar(MDReqRejReason.FIELD));
	}

	@Test
	public void duplicateSubscriptionIsRejectedAndTheFirstStreamGoesOn() throws Exception {
		send(RequestFactoryForTests.getMarketDataRequest("GBP/USD"), CLIENT_RATES);
		await(RATES, "W", Symbol.FIELD, "GBP/USD");
		send(RequestFactoryForTests.getMarketDataRequest("GBP/USD"), CLIENT_RATES);
		// A second subscribe to the same pair on the same session is rejected with reason '1'; the
		// await after it proves another GBP/USD snapshot still arrives.
		assertEquals('1', await(RATES, "Y", Text.FIELD, "GBP/USD").getChar(MDReqRejReason.FIELD));
		await(RATES, "W", Symbol.FIELD, "GBP/USD");
	}

	@Test
	public void unsubscribeRemovesThePairAndRejectsWhatTheSessionDoesNotHold() throws Exception {
		send(RequestFactoryForTests.getMarketDataRequest("AUD/USD"), CLIENT_RATES);
		await(RATES, "W", Symbol.FIELD, "AUD/USD");
		// Baseline count taken while the AUD/USD stream is running.
		int timerThreads = timerThreads();
		send(unsubscribe("AUD/USD"), CLIENT_RATES);
		send(unsubscribe("AUD/USD"), CLIENT_RATES);
		// The first unsubscribe removes the pair, so the second finds nothing and its reject
		// carries reason '0'.
		assertEquals('0', await(RATES, "Y", Text.FIELD, "AUD/USD").getChar(MDReqRejReason.FIELD));
		// The pair's timer thread ends with its stream.
		for (int i = 0; i < 100 && timerThreads() == timerThreads; i++) {
			Thread.sleep(100);
		}
		assertEquals(timerThreads - 1, timerThreads());
		// The orders session never subscribes to anything.
		send(unsubscribe("EUR/GBP"), CLIENT_ORDERS);
		assertEquals('9', await(ORDERS, "Y", Text.FIELD, "EUR/GBP").getChar(MDReqRejReason.FIELD));
	}

	@Test
	public void logoutStopsAllTheSessionsStreams() throws Exception {
		send(RequestFactoryForTests.getMarketDataRequest("CHF/JPY"), CLIENT_RATES);
		await(RATES, "W", Symbol.FIELD, "CHF/JPY");
		// Logout and logon use the client's own session; waiting for both states makes the
		// unsubscribe go out on the new logon.
		Session.lookupSession(CLIENT_RATES).logout();
		awaitLoggedOn(CLIENT_RATES, false);
		Session.lookupSession(CLIENT_RATES).logon();
		awaitLoggedOn(CLIENT_RATES, true);
		// The session holds no subscriptions after its logout.
		send(unsubscribe("CHF/JPY"), CLIENT_RATES);
		assertEquals('9', await(RATES, "Y", Text.FIELD, "CHF/JPY").getChar(MDReqRejReason.FIELD));
	}

	@Test
	public void orderIsFilledOnTheOrdersSession() throws Exception {
		assertEquals(OrdStatus.FILLED, order("known", "EUR/USD").getChar(OrdStatus.FIELD));
	}

	@Test
	public void orderOnAnUnknownPairIsRejected() throws Exception {
		assertEquals(OrdStatus.REJECTED, order("unknown", "XXX/YYY").getChar(OrdStatus.FIELD));
	}

	@Test
	public void everyMessageInAndOutIsLoggedWithItsTypeName() throws Exception {
		send(RequestFactoryForTests.getMarketDataRequest("ZZZ/ZZZ"), CLIENT_RATES);
		await(RATES, "Y", Text.FIELD, "ZZZ/ZZZ");
		assertTrue(logged.containsAll(Arrays.asList("fromAdmin: [Message Type = Logon]", "toAdmin: [Message Type = Logon]",
				"fromApp: [Message Type = Subscription (MarketDataRequest)]",
				"toApp: [Message Type = Subscription Reject (MarketDataRequestReject)]")));
	}

	private static Message order(String clOrdID, String symbol) throws Exception {
		NewOrderSingle order = RequestFactoryForTests.getNewOrderSingle();
		order.set(new ClOrdID(clOrdID));
		order.set(new Symbol(symbol));
		// Sent on the rates session, yet the report is awaited from the ORDERS sender.
		send(order, CLIENT_RATES);
		// Type "8" is an execution report, matched by ClOrdID so each order test needs a distinct
		// ID.
		return await(ORDERS, "8", ClOrdID.FIELD, clOrdID);
	}

	private static MarketDataRequest unsubscribe(String symbol) {
		MarketDataRequest request = RequestFactoryForTests.getMarketDataRequest(symbol);
		// Same request as a subscribe for the symbol, with only the subscription type switched to
		// unsubscribe.
		request.set(new SubscriptionRequestType(SubscriptionRequestType.DISABLE_PREVIOUS_SNAPSHOT_PLUS_UPDATE_REQUEST));
		return request;
	}

	private static int timerThreads() {
		int count = 0;
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Counts every thread with a name starting with "Timer-", which is how java.util.Timer
			// names its threads by default, not only the server's.
			if (thread.getName().startsWith("Timer-")) {
				count++;
			}
		}
		return count;
	}

	private static void send(Message message, SessionID sessionID) throws Exception {
		// sendToTarget returns false when the message could not be sent, which fails the test at
		// once.
		assertTrue(Session.sendToTarget(message, sessionID));
	}

	/**
	 * Waits up to 10 s for a message from the sender of that type with the tag set to the value,
	 * dropping the messages before it.
	 */
	private static Message await(String sender, String msgType, int tag, String value) throws Exception {
		// The deadline is fixed once, so the 10 s covers all skipped messages together, not each
		// one.
		long end = System.currentTimeMillis() + 10000;
		Message m;
		// poll returns null once the remaining time runs out, which ends the loop and raises the
		// AssertionError below.
		while ((m = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
			if (m.getHeader().getString(SenderCompID.FIELD).equals(sender) && m.getHeader().getString(MsgType.FIELD).equals(msgType)
					&& m.isSetField(tag) && m.getString(tag).equals(value)) {
				return m;
			}
		}
		throw new AssertionError("no " + msgType + " with " + tag + "=" + value + " from " + sender);
	}

	private static void awaitLoggedOn(SessionID sessionID, boolean loggedOn) throws InterruptedException {
		// Same polling as the timer check, up to about 10 s; the assertion reports the state if it
		// was never reached.
		for (int i = 0; i < 100 && Session.lookupSession(sessionID).isLoggedOn() != loggedOn; i++) {
			Thread.sleep(100);
		}
		assertEquals(loggedOn, Session.lookupSession(sessionID).isLoggedOn());
	}
}
