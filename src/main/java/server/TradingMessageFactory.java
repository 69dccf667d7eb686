/*
 * Builds a FIX 4.4 execution report that answers a new single order. It copies the security type,
 * client order id, symbol, side, quantity, handling instruction and text from the order, and fills
 * the remaining fields with fixed or current values. The order's quote id becomes both the order
 * id and the execution id. The exec type depends only on whether the symbol is empty, while the
 * response text follows the status the caller passes in.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.Date;

import quickfix.FieldNotFound;
import quickfix.StringField;
import quickfix.field.AvgPx;
import quickfix.field.CumQty;
import quickfix.field.Currency;
import quickfix.field.ExecID;
import quickfix.field.ExecType;
import quickfix.field.LastSpotRate;
import quickfix.field.LeavesQty;
import quickfix.field.OrdStatus;
import quickfix.field.OrderID;
import quickfix.field.Symbol;
import quickfix.field.Text;
import quickfix.field.TradeDate;
import quickfix.field.TransactTime;
import quickfix.fix44.ExecutionReport;
import quickfix.fix44.NewOrderSingle;

public class TradingMessageFactory {

	/**
	 * Tag numbers for two fields that are written with a plain StringField keyed by number rather
	 * than through a typed field class.
	 */
	private static final int EXEC_TRANS_TYPE_FIELD_ID = 20;
	private static final int SETTL_DATE_FIELD_ID = 64;
	
	/**
	 * If a field is missing, the exception is printed and rethrown, so no partly built report is
	 * returned.
	 */
	ExecutionReport createExecutionReportWithStatus(NewOrderSingle message, char executionStatus) throws FieldNotFound {
		ExecutionReport executionReport = new ExecutionReport();
		try {
			executionReport.set(message.getSecurityType());
			executionReport.set(message.getClOrdID());
			executionReport.set(message.getSymbol());
			executionReport.set(message.getSide());
			String quotesID = message.getQuoteID().getValue();
			executionReport.set(new OrderID(quotesID));
			executionReport.set(new ExecID(quotesID));
			executionReport.setField(new StringField(EXEC_TRANS_TYPE_FIELD_ID, "3"));
			// The exec type comes from the symbol, not from executionStatus, so a filled status
			// can be reported with any exec type.
			executionReport.set(getExecTypeBySymbol(message.getSymbol()));
			executionReport.set(new OrdStatus(executionStatus));
			// OrdStatus is read back from the report, so the text follows the status passed in;
			// statuses other than REJECTED and FILLED give empty text.
			char ordStatus = executionReport.getOrdStatus().getValue();
			executionReport.set(getResponseText(ordStatus, message));
			executionReport.set(message.getOrderQty());
			executionReport.set(new LastSpotRate(213123));
			executionReport.set(new LeavesQty(0)); // always zero
			// The cumulative quantity is the full order quantity, which matches the zero leaves
			// quantity.
			executionReport.set(new CumQty(message.getOrderQty().getValue()));
			executionReport.set(new TransactTime(new Date()));
			// Trade date and settlement date both hold the current day as eight yyyyMMdd digits
			// from getTradeDate.
			executionReport.set(new TradeDate(getTradeDate()));
			executionReport.setField(new StringField(SETTL_DATE_FIELD_ID, getTradeDate()));
			executionReport.set(message.getHandlInst());
			// The currency is the first three characters of the symbol, so EUR/USD gives EUR; a
			// symbol shorter than three characters throws StringIndexOutOfBoundsException, which
			// the FieldNotFound handler does not catch.
			executionReport.set(new Currency(message.getSymbol().getValue().substring(0,3)));
			executionReport.set(message.getText());
			try {
				executionReport.set(new AvgPx(message.getPrice().getValue()));
			} catch (FieldNotFound f) {
				executionReport.set(new AvgPx(2)); // fallback when the order has no price
			}
		} catch (FieldNotFound e) {
			System.out.println("Field not found " + e.getMessage() + "\n"  + e);
			throw e;
		}
		return executionReport;
	}
	
	/**
	 * A null or empty symbol value gives REJECTED and any other symbol gives FILL.
	 */
	private ExecType getExecTypeBySymbol(Symbol symbol) {
		String instrument = symbol.getValue();
		char execType;
		if (instrument==null || instrument.isEmpty()) {
			execType = ExecType.REJECTED;
		} else 
			execType = ExecType.FILL;
		
		return new ExecType(execType);
	}
	
	/**
	 * For FILLED the text reads "filled ", then the order quantity, then "@", so nothing follows
	 * the at sign.
	 */
	private Text getResponseText(char ordStatus, NewOrderSingle message) throws FieldNotFound {
	    StringBuffer text = new StringBuffer();
		switch(ordStatus) {
	    case OrdStatus.REJECTED:
	    	text.append("Market cancelled order: Expired quote id");
	      break;
	    case OrdStatus.FILLED:
	    	text.append("filled ");
	    	text.append(message.getOrderQty().getValue());
	    	text.append("@");
	      break;
	    }
		return new Text(text.toString());
	}
	
	private String getTradeDate() {
		// A new formatter is built on each call and uses the default time zone.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}
	
}
