// Stand-in for Cloud Firestore's QuerySnapshot: the documents of a query result, in order.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lacks Firestore's getDocuments() and getDocumentChanges(), offering only iteration, size() and
 * isEmpty().
 */
public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> documents;

    QuerySnapshot(List<QueryDocumentSnapshot> documents) {
        this.documents = documents;
    }

    public int size() {
        return documents.size();
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return documents.iterator();
    }

    Object state() {
        List<Object> out = new ArrayList<>();
        for (DocumentSnapshot d : documents) out.add(d.state());
        return out;
    }
}
