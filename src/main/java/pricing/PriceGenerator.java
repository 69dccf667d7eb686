package pricing;

import java.math.BigDecimal;

import quickfix.field.Symbol;

/**
 * Implementing classes provide prices for symbols.
 */
public interface PriceGenerator {

	boolean symbolExists(Symbol symbol);
	/**
	 * Defined for known symbols; check symbolExists before asking for a price.
	 */
	BigDecimal getPrice(Symbol symbol);
	
}
