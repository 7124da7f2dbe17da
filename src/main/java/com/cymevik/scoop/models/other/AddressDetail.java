/*
 * Holds one place suggestion as public fields: its text, its place id and its structured
 * formatting, which the getters return unchanged.
 */
package com.cymevik.scoop.models.other;

/**
 * One place suggestion from the place autocomplete answer.
 */
public class AddressDetail {
    public String description;
    public String place_id;
    public StructuredFormatting structured_formatting;

    public String getDescription() {
        return description;
    }

    public String getPlace_id() {
        return place_id;
    }

    public StructuredFormatting getStructured_formatting() {
        return structured_formatting;
    }
}
