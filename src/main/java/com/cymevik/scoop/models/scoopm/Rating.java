/*
 * Holds a pair of thumbs-up and thumbs-down counts, both nullable Long values.
 */
package com.cymevik.scoop.models.scoopm;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Rating {
    public Long thumbsDown;
    public Long thumbsUp;
}
