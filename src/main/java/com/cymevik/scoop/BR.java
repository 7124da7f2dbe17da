package com.cymevik.scoop;

/**
 * Ids of the bindable variables in the app's bound layouts, as the data binding compiler numbers
 * them: 0 for all, then the names in alphabetical order.
 */
public class BR {
    public static final int _all = 0;
    public static final int customer = 1;
    public static final int driver = 2;
    public static final int timeRemaining = 3;
    public static final int trip = 4;
}
