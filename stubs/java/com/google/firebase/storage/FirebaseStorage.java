// Stand-in for Firebase Cloud Storage: files kept in memory by path, put there with put() by tests or the start.
package com.google.firebase.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {
  private static final FirebaseStorage INSTANCE = new FirebaseStorage();
  static final Map<String, byte[]> files = new ConcurrentHashMap<>();

  public static FirebaseStorage getInstance() { return INSTANCE; }

  /** Stand-in support: stores bytes at a path such as "profiles/driver1". */
  public static void put(String path, byte[] bytes) { files.put(new StorageReference(path).getPath(), bytes); }

  public StorageReference getReference() { return new StorageReference(""); }
}
