/*
 * Tests the market data factory by building a valid request before each test and getting its
 * response through getMarketData with a fixed session id. The response is checked for fields
 * echoed from the request, message type W, a nonzero entry count, at least one bid and one offer,
 * prices with at most five decimal places, and the field order inside each entry. A separate test
 * sends an invalid request and expects a reject. JUnit makes a new instance for each test, so the
 * constructor and setUp run again every time.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import veltaDor.FixFields;
import veltaDor.FixVeltaDor;

import org.junit.Before;
import org.junit.Test;

import quickfix.FieldNotFound;
import quickfix.Message;
import quickfix.SessionID;
import quickfix.SessionNotFound;
import quickfix.fix44.MarketDataRequest;

public class TestGradMessageFactory {
	
	/**
	 * These fields must have equal values in the request and in the response.
	 */
	List<FixFields> fieldsWhichMustMatch = new ArrayList<FixFields>();
	/**
	 * The order of this list matters, because each entry must carry these tags contiguously in
	 * exactly this order.
	 */
	List<FixFields> fieldsNeededInEveryMDEntry;
	GradMessageFactory messageFactory;
	Message request;
	Message response;
	
	public TestGradMessageFactory() {
		fieldsWhichMustMatch.add(FixFields.FIX_VERSION);
		fieldsWhichMustMatch.add(FixFields.SYMBOL);
		fieldsWhichMustMatch.add(FixFields.MARKET_DATA_REQUEST_ID);
		fieldsWhichMustMatch.add(FixFields.TENOR);
		
		fieldsNeededInEveryMDEntry = new ArrayList<FixFields>();
		fieldsNeededInEveryMDEntry.add(FixFields.MDEntryType);
		fieldsNeededInEveryMDEntry.add(FixFields.MDEntryPx);
		fieldsNeededInEveryMDEntry.add(FixFields.MDEntrySize);
		fieldsNeededInEveryMDEntry.add(FixFields.QuoteEntryID);
		
		messageFactory = new GradMessageFactory();
	}
	
	@Before
	public void setUp() throws FieldNotFound, SessionNotFound{
		setUpMarketDataRequestAndResponse();
	}
	
	@Test
	public void fieldsWhichMustMatchDo() throws FieldNotFound {
		for (FixFields field : fieldsWhichMustMatch) {
			assertEquals(FixVeltaDor.getField(field, request), FixVeltaDor.getField(field, response));

		}
	}

	@Test
	// The response must be of type W, ie. market data snapshot full refresh
	public void responseIsTypeMARKET_DATA_SNAPSHOT_FULL_REFRESH() throws FieldNotFound {
		String MARKET_DATA_SNAPSHOT_FULL_REFRESH = "W";
		assertEquals(MARKET_DATA_SNAPSHOT_FULL_REFRESH, FixVeltaDor.getField(FixFields.MSG_TYPE, response));
	}
	
	@Test
	// The response groups are correctly set so there should be more than 0 returned.
	public void moreThanZeroGroupsReturned() throws Exception {	
		// NoMDEntries is read as a string and parsed, so a non-numeric value fails with
		// NumberFormatException instead of an assertion.
		assertTrue(Integer.valueOf(FixVeltaDor.getField(FixFields.NoMDEntries, response)) > 0);
	}
	
	@Test
	// The response must contain at least one bid and one offer
	public void allResponsesContainAtLeastOneBidAndOneOffer() throws Exception {
		String BID = "0";
		String OFFER = "1";
		// This gathers the MDEntryType value of every group in the response.
		List<String> allEntryTypeValues = FixVeltaDor.getEveryValueAssociatedWithFieldType(FixFields.MDEntryType, response);
		
		assertTrue(allEntryTypeValues.contains(BID));
		assertTrue(allEntryTypeValues.contains(OFFER));
	}
	
	@Test
	// Each MDEntryPx must have at most 5 decimal places
	public void pricesAreUpToMaxFiveDecimalPlaces() throws Exception {
		List<String> allEntryPrices = FixVeltaDor.getEveryValueAssociatedWithFieldType(FixFields.MDEntryPx, response);
		
		System.out.println(response);
		for (String price : allEntryPrices){			
			System.out.println(price);
			// The split is on a literal dot, so 1.234567 gives a fraction of six digits and fails
			// the check, while a price with no dot is skipped.
			String[] unitDecimal = price.split("\\.");
			if (unitDecimal.length > 1){
				String decimalPortion = unitDecimal[1];
				assertTrue(decimalPortion.length() <= 5);
			}
		}
	}
	
	@Test
	// Each MDEntry should include the fields in fieldsNeededInEveryMDEntry list
	public void allGroupsContainAllNeededFieldsInCorrectOrder() throws Exception {
		List<String> parsedMessage = Arrays.asList(FixVeltaDor.parseFixString(response));
		List<String> keys = new ArrayList<String>();
		for (String keyValuePair : parsedMessage){
			keys.add(extractKey(keyValuePair));
		}
		// Only the tag numbers are passed on; the values are dropped by extractKey.
		boolean containsNeededFields = checksMDEntryForNeededFields(keys);
		assertTrue(containsNeededFields);
	}
	
	/**
	 * Each time the first needed tag appears, the tags starting at that position must equal the
	 * needed list, so A,B,C,D passes and A,C,B,D fails. If the first tag never appears the method
	 * returns true, and a match too close to the end makes subList throw
	 * IndexOutOfBoundsException.
	 */
	private boolean checksMDEntryForNeededFields(List<String> keys) {
		// Keys are tag numbers, so the needed fields are compared by their tag numbers.
		List<String> neededTags = new ArrayList<String>();
		for (FixFields field : fieldsNeededInEveryMDEntry) {
			neededTags.add(String.valueOf(field.getFieldNumber()));
		}
		for (int i=0; i<keys.size(); i++) {
			if (keys.get(i).equals(neededTags.get(0))){
				if (!(keys.subList(i, i + neededTags.size()).equals(neededTags)))
					return false;
			}
		}
		
		return true;
	}

	private String extractKey(String keyValue) {
		// Returns the text before the first equals sign, so 35=W gives 35.
		return keyValue.split("=")[0];
	}
	
	
	@Test
	// Market data request rejects correctly when request fails validation
	public void testRejectMessageReceivedWhenInvalidMsgSent() throws Exception {
		// The invalid request goes straight to the factory without the shared setUp request.
		Message m = getMarketDataResponse(RequestFactoryForTests.getInvalidMarketDataRequest());
		
		String UNKNOWN_SYMBOL = "0";
		String MARKET_DATA_REQUEST_REJECT = "Y";
		
		// A reject must have message type Y, MDReqID "Rejection" and reject reason "0".
		assertEquals(FixVeltaDor.getField(FixFields.MSG_TYPE, m), MARKET_DATA_REQUEST_REJECT);
		assertEquals(FixVeltaDor.getField(FixFields.MDReqID, m), "Rejection");
		assertEquals(FixVeltaDor.getField(FixFields.MDReqRejReason, m), UNKNOWN_SYMBOL);
	}
	
	private void setUpMarketDataRequestAndResponse() throws FieldNotFound, SessionNotFound {
		request = RequestFactoryForTests.getValidMarketDataRequest();
		response = getMarketDataResponse(request);
	}

	// supporting methods
	private Message getMarketDataResponse(Message request) throws FieldNotFound, SessionNotFound {
		// The cast requires the request to be a MarketDataRequest, and every call uses the same
		// fixed session id.
		return messageFactory.getMarketData((MarketDataRequest)request, new SessionID("FIX.4.4:CAPLIN_FIX_RATES->FIXCLIENT"));
	}
	
}
