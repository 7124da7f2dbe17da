/*
 * Data holder for one structured formatting entry, wrapping only its main_text string with a
 * getter and setter.
 */
package com.cymevik.scoop.models.other;

public class StructuredFormatting {
    public String main_text;

    public String getMain_text() {
        return main_text;
    }

    public void setMain_text(final String main_text) {
        this.main_text = main_text;
    }
}
