/*
 * Plain data holder for a verification reply: message text plus three boolean outcome flags.
 */
package com.cymevik.scoop.models.backend;

@SuppressWarnings("ALL")
public class ScoopVerificationResult {
    public String message;
    public boolean authyError;
    public boolean httpError;
    public boolean success;
}
