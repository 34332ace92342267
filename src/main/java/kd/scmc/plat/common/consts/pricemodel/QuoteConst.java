package kd.scmc.plat.common.consts.pricemodel;

/**
 * Column alias prefixes of the quote data sets: LEFT for quote-bill columns, RIGHT for price-source
 * columns, RESULT for the marker column that finds rows a terminating scheme priced. A field path
 * joins the prefix with its dots turned into "__", e.g. "billentry.material" gives
 * "left__billentry__material"; the last "__" segment is the field name.
 */
public class QuoteConst {

	public static final String LEFT = "left__";

	public static final String RIGHT = "right__";

	public static final String RESULT = "result__";
}
