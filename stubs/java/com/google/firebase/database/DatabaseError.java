// Stand-in for Firebase Realtime Database: why a read or write failed.
package com.google.firebase.database;

public class DatabaseError {
  private final String message, details;

  public DatabaseError(String message, String details) { this.message = message; this.details = details; }

  public String getMessage() { return message; }

  public String getDetails() { return details; }

  public DatabaseException toException() { return new DatabaseException(message); }
}
