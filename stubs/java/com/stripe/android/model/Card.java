// Stand-in for Stripe's Card: the details typed into the card form, and their checks (the number
// by length for its brand and the Luhn sum, the expiry not past, a 3 or 4 digit CVC).
package com.stripe.android.model;

import java.util.Calendar;

public final class Card {
    private final String number, cvc;
    private final Integer expMonth, expYear;

    private Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? null : number.replaceAll("[\\s-]", "");
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public static Card create(String number, Integer expMonth, Integer expYear, String cvc) {
        return new Card(number, expMonth, expYear, cvc);
    }

    public boolean validateCard() {
        if (number == null || !number.matches("\\d+") || number.length() != getBrand().length) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    public boolean validateExpiryDate() {
        if (expMonth == null || expYear == null || expMonth < 1 || expMonth > 12) return false;
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        return expYear > year || (expYear == year && expMonth >= now.get(Calendar.MONTH) + 1);
    }

    /**
     * Any brand passes with 3 or 4 digits here; Stripe wants exactly 3 digits for known brands
     * other than American Express.
     */
    public boolean validateCVC() { return cvc != null && cvc.matches("\\d{3,4}"); }

    public CardBrand getBrand() { return CardBrand.fromCardNumber(number); }
    public String getLast4() { return number == null || number.length() < 4 ? null : number.substring(number.length() - 4); }
    public Integer getExpMonth() { return expMonth; }
    public Integer getExpYear() { return expYear; }
}
