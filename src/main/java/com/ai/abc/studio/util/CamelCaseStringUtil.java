package com.ai.abc.studio.util;

import org.springframework.util.StringUtils;

public class CamelCaseStringUtil {

	private CamelCaseStringUtil() {
	}

	/**
	 * "orderId" gives "ORDER_ID"; an upper-case letter after a lower-case letter or a digit
	 * starts a new word.
	 */
	public static String camelCase2UnderScore(String camelCase) {
		// Runs of capitals stay together: "URLPath" gives "URLPATH", while "order2Id" gives
		// "ORDER2_ID".
		return camelCase.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase();
	}

	/**
	 * "order_item" gives "OrderItem", or "orderItem" when smallCamel is true.
	 */
	public static String underScore2Camel(String underScore, boolean smallCamel) {
		StringBuilder camel = new StringBuilder();
		// Lowercasing first makes "ORDER_ITEM" give "OrderItem"; doubled underscores add empty
		// words that vanish.
		for (String word : underScore.toLowerCase().split("_")) {
			camel.append(StringUtils.capitalize(word));
		}
		return smallCamel ? StringUtils.uncapitalize(camel.toString()) : camel.toString();
	}
}
