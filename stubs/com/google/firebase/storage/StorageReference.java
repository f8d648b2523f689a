// Stand-in for Firebase Storage's StorageReference: a file path whose bytes are kept in memory.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder b = new StringBuilder(path);
        for (String s : pathString.split("/"))
            if (!s.isEmpty()) b.append(b.length() == 0 ? "" : "/").append(s);
        return new StorageReference(b.toString());
    }

    public UploadTask putBytes(byte[] bytes) {
        synchronized (FirebaseStorage.files) {
            FirebaseStorage.files.put(path, bytes.clone());
        }
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
    }

    public Task<Uri> getDownloadUrl() {
        synchronized (FirebaseStorage.files) {
            if (!FirebaseStorage.files.containsKey(path)) return Tasks.forException(new Exception("Object does not exist at location."));
        }
        // Unlike Firebase, whose download URL is an https address from the server, this gives a gs
        // URI built from the path.
        return Tasks.forResult(Uri.parse("gs://stand-in/" + path));
    }
}
