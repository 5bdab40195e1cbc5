/*
 * Converts objects to bytes with Java serialization and back again. An object that is not
 * Serializable, or any failure in writing or reading, gives null.
 */
package com.tencent.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization of objects to bytes and back; null where it fails.
 */
public class SerializeUtils {
    public static byte[] serialize(Object obj) {
        if (!(obj instanceof Serializable)) {
            // Only the top object is checked here; a field that cannot be serialized still fails
            // in writeObject, which also leads to null.
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(obj);
        } catch (IOException e) {
            return null;
        }
        // The bytes are taken after the try block has closed the stream, so everything written has
        // been flushed into the buffer.
        return bytes.toByteArray();
    }

    public static Object deserialize(byte[] data) {
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // A serialized null also comes back as null, the same result as a failure.
            return null;
        }
    }
}
