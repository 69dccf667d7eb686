package pricing;

import java.util.Timer;
import java.util.TimerTask;

import veltaDor.FixFields;
import veltaDor.FixVeltaDor;

import org.apache.log4j.LogMF;
import org.apache.log4j.Logger;

import quickfix.FieldNotFound;
import quickfix.SessionID;
import quickfix.SessionNotFound;
import quickfix.fix44.MarketDataRequest;
import quickfix.fix44.Message;

import server.GradMessageFactory;
import server.MessageSender;

/**
 * {@value DELAY} is the interval before the first update task is sent out in milliseconds.
 * {@value INTERVAL} is the period between successive updates in milliseconds.
 * 
 */
public class IntervalTaskUpdate {

	private static final Logger LOGGER = Logger.getLogger(IntervalTaskUpdate.class);
	private static final long DELAY = 0;
	private static final long INTERVAL = 5000;
	/**
	 * Each instance has its own Timer, so each subscription runs on its own timer thread.
	 */
	private Timer timer = new Timer();
	private TimerTask task;
	
	/**
	 * TimerTask which repeats and sends updated market data to the session. Run method is called every time {@value INTERVAL} elapses since the last update.
	 * 
	 */
	private class IntervalTimerTask extends TimerTask {
		private SessionID sessionID;
		private MarketDataRequest message;
		private GradMessageFactory factory;
		
		IntervalTimerTask(SessionID sessionID, MarketDataRequest message, PriceGenerator priceGenerator) {
			this.sessionID = sessionID;
			this.message = message;
			this.factory = new GradMessageFactory();
		}
		@Override
		public void run() {
			try {
				// Every run builds fresh market data from the original request, so each update
				// carries a new price.
				Message data = factory.getMarketData(message, sessionID);
				LogMF.info(LOGGER, "interval update PREPARING a {0} MESSAGE ", FixVeltaDor.getMsgType(FixFields.MSG_TYPE, data));
				LogMF.debug(LOGGER, "interval update PREPARING message={0} ", data);
				new MessageSender().sendToTarget(data, sessionID);
				LogMF.info(LOGGER, "interval update SENT: {0} to sessionID={1}", new Object[] { FixVeltaDor.getMsgType(FixFields.MSG_TYPE, data), sessionID });
				LogMF.debug(LOGGER, "interval update SENT: message={0} to sessionID={1}", new Object[] { data, sessionID });
			} catch (FieldNotFound e) {
				LogMF.error(LOGGER, e, null, new Object[0]);
			} catch (SessionNotFound e) {
				LogMF.error(LOGGER, e, null, new Object[0]);
			}
		}
	}	
	
	public IntervalTaskUpdate(SessionID sessionID, MarketDataRequest marketDataRequest, PriceGenerator priceGenerator) {
		task = new IntervalTimerTask(sessionID, marketDataRequest, priceGenerator);
		// Fixed-delay schedule: the first run is immediate, and each later run starts 5000 ms
		// after the previous one began, shifted by any lateness.
		timer.schedule(task, DELAY, INTERVAL);
		LogMF.info(LOGGER, "STARTING interval update with: DELAY={0}, INTERVAL={1}", new Object[] { DELAY, INTERVAL });
	}
	
	public void cancelTimerTask(){
		// Prevents future runs; a run already in progress still completes.
		task.cancel();
		timer.cancel();
		LogMF.info(LOGGER, "CANCELING interval update", true);
	}
	
}
