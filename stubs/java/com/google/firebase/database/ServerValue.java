// Stand-in for Firebase Realtime Database: a value the server fills in when it writes.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
  /** Replaced by the server's time in milliseconds when written. */
  public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
