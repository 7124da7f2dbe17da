// Stand-in for Firebase Realtime Database: why a read or write failed.
package com.google.firebase.database;

public class DatabaseError {
  private final int code;
  private final String message, details;

  public DatabaseError(int code, String message, String details) { this.code = code; this.message = message; this.details = details; }

  public int getCode() { return code; }

  public String getMessage() { return message; }

  public String getDetails() { return details; }

  public DatabaseException toException() { return new DatabaseException(message); }
}
