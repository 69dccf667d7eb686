/*
 * Quotes currency pairs from a table filled in the constructor, adding a random upward move on
 * each call to getPrice. symbolExists answers from the same table, and getPrice needs the symbol
 * to be in it. Results are BigDecimal values built from the computed double.
 */
package pricing;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.LogMF;
import org.apache.log4j.Logger;

import quickfix.field.Symbol;

/**
 * Provides prices from a fixed table of currency pairs, each with a random upward fluctuation.
 */
public class StaticSeededPriceGenerator implements PriceGenerator {

	private static final Logger LOGGER = Logger.getLogger(StaticSeededPriceGenerator.class);
	/**
	 * Keyed by Symbol; a newly built Symbol finds its entry because quickfix fields compare by tag
	 * and value.
	 */
	private Map<Symbol, Double> prices = new HashMap<Symbol, Double>();
	
	/**
	 * Fills 56 entries: each of eight currencies quoted against the other seven, with each
	 * direction stored as its own value rather than derived by inversion, so EUR/USD 1.34 and
	 * USD/EUR 0.75 are set independently.
	 */
	public StaticSeededPriceGenerator() {
		
		prices.put(new Symbol("EUR/USD"), 1.34);
		prices.put(new Symbol("EUR/GBP"), 0.86);
		prices.put(new Symbol("EUR/AUD"), 1.29);
		prices.put(new Symbol("EUR/JPY"), 124.71);
		prices.put(new Symbol("EUR/DKK"), 7.46);
		prices.put(new Symbol("EUR/ZAR"), 11.87);
		prices.put(new Symbol("EUR/CHF"), 1.23);
		
		prices.put(new Symbol("USD/GBP"), 0.65);
		prices.put(new Symbol("USD/EUR"), 0.75);
		prices.put(new Symbol("USD/AUD"), 0.97);
		prices.put(new Symbol("USD/JPY"), 93.51);
		prices.put(new Symbol("USD/DKK"), 5.59);
		prices.put(new Symbol("USD/ZAR"), 13.81);
		prices.put(new Symbol("USD/CHF"), 0.92);
		
		prices.put(new Symbol("GBP/USD"), 1.55);
		prices.put(new Symbol("GBP/EUR"), 1.16);
		prices.put(new Symbol("GBP/AUD"), 1.50);
		prices.put(new Symbol("GBP/JPY"), 144.85);
		prices.put(new Symbol("GBP/DKK"), 8.66);
		prices.put(new Symbol("GBP/ZAR"), 13.80607);
		prices.put(new Symbol("GBP/CHF"), 1.43);
		
		prices.put(new Symbol("AUD/USD"), 1.03);
		prices.put(new Symbol("AUD/EUR"), 0.78);
		prices.put(new Symbol("AUD/GBP"), 0.67);
		prices.put(new Symbol("AUD/JPY"), 96.75);
		prices.put(new Symbol("AUD/DKK"), 5.79);
		prices.put(new Symbol("AUD/ZAR"), 9.22);
		prices.put(new Symbol("AUD/CHF"), 0.96);
		
		prices.put(new Symbol("JPY/USD"), 0.011);
		prices.put(new Symbol("JPY/EUR"), 0.008);
		prices.put(new Symbol("JPY/GBP"), 0.007);
		prices.put(new Symbol("JPY/AUD"), 0.010);
		prices.put(new Symbol("JPY/DKK"), 0.060);
		prices.put(new Symbol("JPY/ZAR"), 0.095);
		prices.put(new Symbol("JPY/CHF"), 0.010);
		
		prices.put(new Symbol("DKK/USD"), 0.18);
		prices.put(new Symbol("DKK/EUR"), 0.13);
		prices.put(new Symbol("DKK/GBP"), 0.12);
		prices.put(new Symbol("DKK/AUD"), 0.17);
		prices.put(new Symbol("DKK/JPY"), 16.77);
		prices.put(new Symbol("DKK/ZAR"), 1.59);
		prices.put(new Symbol("DKK/CHF"), 0.17);
		
		prices.put(new Symbol("ZAR/USD"), 0.113);
		prices.put(new Symbol("ZAR/EUR"), 0.084);
		prices.put(new Symbol("ZAR/GBP"), 0.073);
		prices.put(new Symbol("ZAR/AUD"), 0.109);
		prices.put(new Symbol("ZAR/JPY"), 10.53);
		prices.put(new Symbol("ZAR/DKK"), 0.628);
		prices.put(new Symbol("ZAR/CHF"), 0.104);
		
		prices.put(new Symbol("CHF/USD"), 1.08);
		prices.put(new Symbol("CHF/EUR"), 0.81);
		prices.put(new Symbol("CHF/GBP"), 0.70);
		prices.put(new Symbol("CHF/AUD"), 1.05);
		prices.put(new Symbol("CHF/JPY"), 101.34);
		prices.put(new Symbol("CHF/DKK"), 6.05);
		prices.put(new Symbol("CHF/ZAR"), 9.63);
		
	}
	
	@Override
	public BigDecimal getPrice(final Symbol symbol) {
		// A symbol missing from the table makes prices.get return null, and unboxing it throws
		// NullPointerException. Example: EUR/USD base 1.34 plus a fluctuation below 0.335 gives a
		// price in [1.34, 1.675).
		double price = prices.get(symbol) + fluctuation(prices.get(symbol));
		// JPY/USD is randomly scaled up by 10000
		if (symbol.getValue().equalsIgnoreCase("JPY/USD")) {
			// Seeded with the current millisecond, so calls within the same millisecond make the
			// same scaling choice.
			Random rnd = new Random(System.currentTimeMillis());
			if (rnd.nextBoolean()) {price *= 10000;}
		}
		LogMF.info(LOGGER, "PriceGeneratorImpl getting price={0} for symbol={1}", new Object[] { price, symbol.getValue() });
		return formatPrice(price);
	}

	private double fluctuation(final Double price) {
		// Math.random is in [0, 1), so this adds between zero and just under a quarter of the base
		// and never lowers it.
		return ((price / 4) * Math.random());
	}
	
	/**
	 * Converts the price to a BigDecimal.
	 */
	private BigDecimal formatPrice(final double price) {
		// valueOf goes through Double.toString, so 1.34 becomes exactly 1.34 rather than the long
		// binary expansion of the double.
		return BigDecimal.valueOf(price);
	}

	@Override
	public boolean symbolExists(Symbol symbol) {
		return prices.containsKey(symbol);
	}
	
}
