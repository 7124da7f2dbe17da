// Stand-in for Stripe's CardBrand: a card's brand, told by its number's prefix, and its length.
package com.stripe.android.model;

import java.util.regex.Pattern;

public enum CardBrand {
    AmericanExpress("American Express", "3[47]", 15),
    DinersClub("Diners Club", "30[0-5]|309|3[689]", 14),
    Discover("Discover", "6011|64[4-9]|65", 16),
    JCB("JCB", "35", 16),
    MasterCard("MasterCard", "5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[01]|2720", 16),
    UnionPay("UnionPay", "62", 16),
    Visa("Visa", "4", 16),
    Unknown("Unknown", null, 0);

    private final String displayName;
    private final Pattern prefix;
    final int length;

    CardBrand(String displayName, String prefix, int length) {
        this.displayName = displayName;
        this.prefix = prefix == null ? null : Pattern.compile("^(" + prefix + ")");
        this.length = length;
    }

    public String getDisplayName() { return displayName; }

    public static CardBrand fromCardNumber(String number) {
        for (CardBrand brand : values()) {
            if (number != null && brand.prefix != null && brand.prefix.matcher(number).find()) return brand;
        }
        return Unknown;
    }
}
