package pricing;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

import quickfix.SessionNotFound;
import quickfix.field.Symbol;

public class PriceGeneratorTest {

	@Test
	public void areUSDpairsSymbolGreaterThanZero() throws Exception {
		final String[] currencies = { "EUR", "USD", "GBP", "AUD", "CHF", "ZAR", "JPY", "DKK" };
		// Eight currencies give 8*8-8 = 56 ordered pairs. Every one must be in the generator's
		// table, or getPrice fails.
		final List<String> out = cartesianProductWithNoDups(currencies, currencies);

		final PriceGenerator priceGenerator = new StaticSeededPriceGenerator();
		for (final String string : out) {
			final boolean expected = true;
			// Fails on zero as well as negatives, because the comparison must be strictly greater
			// than zero.
			Assert.assertEquals(string + " was negative;", expected, priceGenerator.getPrice(new Symbol(string))
					.compareTo(BigDecimal.ZERO) > 0);
		}
	}
	
	/**
	 * Builds every pairing of one and two as "X/Y", skipping pairs of equal values.
	 */
	List<String> cartesianProductWithNoDups(String[] one, String[] two) {
		// Capacity is sized for 64 entries; equal pairs are skipped, so 56 are actually added.
		final ArrayList<String> result = new ArrayList<String>(one.length * two.length);
		for (String v1 : one) {
			for (String v2 : two) {
				if (!v1.equals(v2)) {
					result.add(v1 + "/" + v2);
				}
			}
		}
		return result;
	}	
	
	@Test
	public void isEuroDollarEqual1point34() throws SessionNotFound {
		// These tests use only pairs without JPY/USD's random scaling, so the quarter tolerance
		// holds.
		final BigDecimal price = getPrice("EUR/USD");
		Assert.assertEquals(true, comparePrices(price, 1.34));
	}

	@Test
	public void isEuroPoundEqual0point86() throws Exception {
		final BigDecimal price = getPrice("EUR/GBP");
		Assert.assertEquals(true, comparePrices(price, 0.86));
	}

	@Test
	public void isDollarPoundEqual0point65() throws Exception {
		final BigDecimal price = getPrice("USD/GBP");
		Assert.assertEquals(true, comparePrices(price, 0.65));
	}

	@Test
	public void isDollarEuroEqual0point75() throws SessionNotFound {
		final BigDecimal price = getPrice("USD/EUR");
		Assert.assertEquals(true, comparePrices(price, 0.75));
	}

	@Test
	public void isPoundDollarEqual1point55() throws Exception {
		final BigDecimal price = getPrice("GBP/USD");
		Assert.assertEquals(true, comparePrices(price, 1.55));
	}

	@Test
	public void isPoundEuroEqual1point16() throws Exception {
		final BigDecimal price = getPrice("GBP/EUR");
		Assert.assertEquals(true, comparePrices(price, 1.16));
	}

	/**
	 * Gets a price from a new StaticSeededPriceGenerator.
	 * 
	 * @param symbol
	 *            for which we want to get a price
	 * @return BigDecimal of the price for that symbol
	 */
	private BigDecimal getPrice(final String symbol) throws SessionNotFound {
		// A new generator per call, so every test draws its own independent fluctuation.
		final PriceGenerator priceGenerator = new StaticSeededPriceGenerator();
		final BigDecimal price = priceGenerator.getPrice(new Symbol(symbol));
		return price;
	}

	/**
	 * Compares the 2 prices given.
	 * 
	 * @param firstPrice
	 *            price to check
	 * @param secondPrice
	 *            reference price
	 * @return true if the difference in prices is less than a quarter of the
	 *         reference price, false otherwise
	 */
	private boolean comparePrices(final BigDecimal firstPrice, final double secondPrice) {
		final boolean result;
		final BigDecimal secondPriceBigDecimal = BigDecimal.valueOf(secondPrice);

		// The generator adds less than a quarter of the base price, always upward. For EUR/USD
		// 1.34, the result is below 1.675, and the difference is under the 0.335 tolerance.
		if (Math.abs(secondPriceBigDecimal.subtract(firstPrice).doubleValue()) < (secondPrice / 4)) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}	
}
