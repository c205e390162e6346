/*
 * Stand-in for the app store's in-app billing service, which cannot be had here. It quotes the
 * premium price and records each purchase request, and no purchase is ever paid.
 */
package stubs.billing;

import java.util.ArrayList;
import java.util.List;

public class Billing {
	public static final String PREMIUM = "premium";

	private static final List<String> requests = new ArrayList<String>();

	public static String getPrice(String sku) {
		return "EUR 1.99";
	}

	/** Returns whether the purchase was paid: never, here. */
	public static boolean purchase(String sku, String payload) {
		requests.add(sku + ":" + payload);
		return false;
	}

	public static List<String> getRequests() {
		return requests;
	}
}
