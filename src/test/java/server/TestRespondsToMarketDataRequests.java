package server;

import org.junit.Test;

/**
 * Holds one test with an empty body, which always passes.
 */
public class TestRespondsToMarketDataRequests {

	@Test
	public void testRespondsToMarketDataRequest() {
	}

}
