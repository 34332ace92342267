package kd.scmc.plat.common.consts.pricemodel;

/**
 * Columns a quote result row carries for the quote log (plat_quotelog): price-source entity,
 * its bill number and its entry line number.
 */
public class QuoteLogConst {

	public static String[] getQuotelogSearchfields() {
		return new String[] { "quotesrcbill", "quotesrcno", "quotesrcseq" };
	}
}
