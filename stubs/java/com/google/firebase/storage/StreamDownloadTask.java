// Stand-in for Firebase Cloud Storage: a download as a stream.
package com.google.firebase.storage;

import java.io.InputStream;

public class StreamDownloadTask extends StorageTask<StreamDownloadTask.TaskSnapshot> {
  StreamDownloadTask(TaskSnapshot snapshot, Exception error) { super(snapshot, error); }

  public static class TaskSnapshot {
    private final InputStream stream;

    TaskSnapshot(InputStream stream) { this.stream = stream; }

    public InputStream getStream() { return stream; }
  }
}
