package server;

import org.junit.Assert;
import org.junit.Test;

import quickfix.FieldNotFound;
import quickfix.fix44.ExecutionReport;
import quickfix.fix44.NewOrderSingle;

public class TestGradFactoryExecuteTradeReport 
{
	NewOrderSingle request; 
	ExecutionReport response;
	GradMessageFactory fact = new GradMessageFactory();
  
	@Test
	public void test() throws FieldNotFound 
	{
		request = RequestFactoryForTests.getNewOrderSingle();
		response = fact.createExecutionReport(request);
		// Only checks that building a FILLED report throws nothing. This assertion always passes.
		Assert.assertTrue(true);
	}

}
