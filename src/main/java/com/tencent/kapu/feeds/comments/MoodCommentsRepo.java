/*
 * Persists lists of feed comments per key as Java-serialized files under the app cache's
 * mood_comments directory and reads them back. forKey yields a CommentsFile bound to one key. Its
 * saveComments overwrites that key's file, and its restoreComments returns at most the first count
 * entries. I/O and decoding failures are logged rather than thrown.
 */
package com.tencent.kapu.feeds.comments;

import android.content.Context;

import com.tencent.common.log.Logger;
import com.tencent.kapu.feeds.FeedItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MoodCommentsRepo {

    private final Context context;

    public class CommentsFile {
        private final String fileName;

        private CommentsFile(String fileName) {
            // The prefix puts every key's file in the subdirectory that ensureCacheDir creates, so
            // key abc maps to cacheDir/mood_comments/abc.
            this.fileName = "mood_comments/" + fileName;
        }

        private void ensureCacheDir() {
            File dir = new File(context.getCacheDir(), "mood_comments/");
            dir.mkdirs();
        }

        public void saveComments(List<FeedItem.Comment> comments) {
            // Snapshotting into an ArrayList keeps later caller edits out of the write, and the
            // serialized object is then always an ArrayList.
            List<FeedItem.Comment> copy = new ArrayList<>(comments);
            // Must run before the stream opens, since FileOutputStream fails when the parent
            // directory is missing.
            ensureCacheDir();
            try {
                ObjectOutputStream oos = new ObjectOutputStream(
                        new FileOutputStream(new File(context.getCacheDir(), fileName)));
                oos.writeObject(copy);
                oos.close();
            } catch (IOException e) {
                Logger.error("MoodCommentsRepo", 1,
                        "saveCommentsInner failed! mFileName:", fileName, e);
            }
        }

        public List<FeedItem.Comment> restoreComments(int count) {
            List<FeedItem.Comment> result = Collections.emptyList();
            try {
                ObjectInputStream ois = new ObjectInputStream(
                        new FileInputStream(new File(context.getCacheDir(), fileName)));
                // The cast is unchecked, so a file holding another type raises ClassCastException,
                // which the catch below handles.
                List<FeedItem.Comment> list = (List<FeedItem.Comment>) ois.readObject();
                result = new ArrayList<>();
                // Truncates to count: with 5 stored and count 3, the first 3 come back. A negative
                // count makes subList throw, which lands in the catch.
                result.addAll(list.subList(0, Math.min(count, list.size())));
                ois.close();
            } catch (Exception e) {
                Logger.error("MoodCommentsRepo", 1,
                        "restoreCommentsInner failed! mFileName:", fileName, e);
            }
            // On a missing file or any failure the caller still gets an empty list, never null.
            return result;
        }
    }

    public MoodCommentsRepo(Context context) {
        // Fails fast because every file path is resolved against this context's cache directory.
        if (context == null) {
            throw new NullPointerException("context must not be null!");
        }
        this.context = context;
    }

    public CommentsFile forKey(String key) {
        return new CommentsFile(key);
    }
}
