/*
 * Tests how GradMessageFactory turns the FIX 4.4 order from RequestFactoryForTests into execution
 * reports: a filled report, a rejecting report, and a FieldNotFound exception once QuoteID is
 * removed.
 */
package server;

import org.junit.Assert;
import org.junit.Test;

import quickfix.FieldNotFound;
import quickfix.field.OrdStatus;
import quickfix.field.QuoteID;
import quickfix.fix44.ExecutionReport;
import quickfix.fix44.NewOrderSingle;

public class TestGradFactoryExecuteTradeReport 
{
	/**
	 * JUnit builds a new instance for each test method, so these fields carry no state between
	 * tests.
	 */
	NewOrderSingle request; 
	ExecutionReport response;
	GradMessageFactory fact = new GradMessageFactory();
  
	@Test
	public void test() throws FieldNotFound 
	{
		request = RequestFactoryForTests.getNewOrderSingle();
		response = fact.createExecutionReport(request);
		// A FILLED report fills the whole order at AvgPx 2, since the order has no Price.
		Assert.assertEquals(OrdStatus.FILLED, response.getOrdStatus().getValue());
		// A zero delta demands exact equality, so CumQty must be the order's full 10,000.
		Assert.assertEquals(request.getOrderQty().getValue(), response.getCumQty().getValue(), 0);
		Assert.assertEquals(0, response.getLeavesQty().getValue(), 0);
		Assert.assertEquals("GBP", response.getCurrency().getValue());
		Assert.assertEquals(2, response.getAvgPx().getValue(), 0);
	}

	@Test
	public void rejectingReportHasStatusRejected() throws FieldNotFound 
	{
		response = fact.createRejectingExecutionReport(RequestFactoryForTests.getNewOrderSingle());
		Assert.assertEquals(OrdStatus.REJECTED, response.getOrdStatus().getValue());
	}

	@Test(expected = FieldNotFound.class)
	public void orderWithoutQuoteIDGetsNoReport() throws FieldNotFound 
	{
		request = RequestFactoryForTests.getNewOrderSingle();
		// This is the only change from the order in test(), so the expected exception comes from
		// the missing QuoteID.
		request.removeField(QuoteID.FIELD);
		fact.createExecutionReport(request);
	}
}
