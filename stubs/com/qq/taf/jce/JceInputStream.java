// Part of the JCE codec stand-in (see JceStruct): reads the fields that JceOutputStream writes.
// A read looks for its tag from the current place on; an absent tag gives the default back.
package com.qq.taf.jce;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JceInputStream {
    private final byte[] buf;
    private int pos;
    private String encoding = "GBK";
    private int headType;
    private int headTag;

    public JceInputStream(byte[] data) {
        this(data, 0);
    }

    public JceInputStream(byte[] data, int pos) {
        this.buf = data;
        this.pos = pos;
    }

    public void setServerEncoding(String encoding) {
        this.encoding = encoding;
    }

    /** Reads a head at the current place; returns its length in bytes. */
    private int readHead() {
        int b = buf[pos] & 0xFF;
        headType = b & 0x0F;
        headTag = b >> 4;
        if (headTag == 15) {
            headTag = buf[pos + 1] & 0xFF;
            return 2;
        }
        return 1;
    }

    private long readRaw(int bytes) {
        long v = 0;
        for (int i = 0; i < bytes; i++) {
            v = (v << 8) | (buf[pos++] & 0xFF);
        }
        return bytes == 0 ? 0 : (v << (64 - 8 * bytes)) >> (64 - 8 * bytes);
    }

    /** Moves to the head of the field with this tag within the current struct, if there is one. */
    private boolean skipToTag(int tag) {
        while (pos < buf.length) {
            int len = readHead();
            if (headType == JceStruct.STRUCT_END || headTag > tag) {
                return false;
            }
            if (headTag == tag) {
                pos += len;
                return true;
            }
            pos += len;
            skipField(headType);
        }
        return false;
    }

    private void skipField(int type) {
        switch (type) {
            case JceStruct.BYTE: pos += 1; break;
            case JceStruct.SHORT: pos += 2; break;
            case JceStruct.INT: case JceStruct.FLOAT: pos += 4; break;
            case JceStruct.LONG: case JceStruct.DOUBLE: pos += 8; break;
            case JceStruct.STRING1: pos += 1 + (buf[pos] & 0xFF); break;
            case JceStruct.STRING4: pos += 4 + (int) readRawAt(pos); break;
            case JceStruct.MAP: {
                int n = readInt(0);
                for (int i = 0; i < n * 2; i++) skipNext();
                break;
            }
            case JceStruct.LIST: {
                int n = readInt(0);
                for (int i = 0; i < n; i++) skipNext();
                break;
            }
            case JceStruct.SIMPLE_LIST: {
                pos += readHead();
                pos += readInt(0);
                break;
            }
            case JceStruct.STRUCT_BEGIN: skipToStructEnd(); break;
            case JceStruct.STRUCT_END: case JceStruct.ZERO_TAG: break;
            default: throw new JceDecodeException("jce: bad type " + type);
        }
    }

    private long readRawAt(int at) {
        int save = pos;
        pos = at;
        long v = readRaw(4);
        pos = save;
        return v;
    }

    private void skipNext() {
        pos += readHead();
        skipField(headType);
    }

    private void skipToStructEnd() {
        while (true) {
            pos += readHead();
            if (headType == JceStruct.STRUCT_END) {
                return;
            }
            skipField(headType);
        }
    }

    private int readInt(int tag) {
        return (int) read(0L, tag, true);
    }

    private boolean find(int tag, boolean isRequire) {
        if (skipToTag(tag)) {
            return true;
        }
        if (isRequire) {
            throw new JceDecodeException("jce: require field not exist, tag " + tag);
        }
        return false;
    }

    public boolean read(boolean b, int tag, boolean isRequire) {
        return read((byte) (b ? 1 : 0), tag, isRequire) != 0;
    }

    public byte read(byte b, int tag, boolean isRequire) {
        return (byte) read((long) b, tag, isRequire);
    }

    public short read(short n, int tag, boolean isRequire) {
        return (short) read((long) n, tag, isRequire);
    }

    public int read(int n, int tag, boolean isRequire) {
        return (int) read((long) n, tag, isRequire);
    }

    public long read(long n, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return n;
        }
        switch (headType) {
            case JceStruct.ZERO_TAG: return 0;
            case JceStruct.BYTE: return readRaw(1);
            case JceStruct.SHORT: return readRaw(2);
            case JceStruct.INT: return readRaw(4);
            case JceStruct.LONG: return readRaw(8);
            default: throw new JceDecodeException("jce: type mismatch at tag " + tag + ", type " + headType);
        }
    }

    public float read(float n, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return n;
        }
        if (headType == JceStruct.ZERO_TAG) {
            return 0;
        }
        if (headType != JceStruct.FLOAT) {
            throw new JceDecodeException("jce: type mismatch at tag " + tag);
        }
        return Float.intBitsToFloat((int) readRaw(4));
    }

    public double read(double n, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return n;
        }
        switch (headType) {
            case JceStruct.ZERO_TAG: return 0;
            case JceStruct.FLOAT: return Float.intBitsToFloat((int) readRaw(4));
            case JceStruct.DOUBLE: return Double.longBitsToDouble(readRaw(8));
            default: throw new JceDecodeException("jce: type mismatch at tag " + tag);
        }
    }

    public String readString(int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return null;
        }
        int len;
        if (headType == JceStruct.STRING1) {
            len = buf[pos++] & 0xFF;
        } else if (headType == JceStruct.STRING4) {
            len = (int) readRaw(4);
        } else {
            throw new JceDecodeException("jce: type mismatch at tag " + tag);
        }
        String s;
        try {
            s = new String(buf, pos, len, encoding);
        } catch (UnsupportedEncodingException e) {
            s = new String(buf, pos, len);
        }
        pos += len;
        return s;
    }

    public String read(String s, int tag, boolean isRequire) {
        String v = readString(tag, isRequire);
        return v == null ? s : v;
    }

    public byte[] read(byte[] b, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return b;
        }
        if (headType != JceStruct.SIMPLE_LIST) {
            throw new JceDecodeException("jce: type mismatch at tag " + tag);
        }
        // The inner head's type and a negative length are not checked here; the JCE runtime throws
        // a decode exception when the element type is not BYTE or the size is below zero.
        pos += readHead();
        int len = readInt(0);
        byte[] v = new byte[len];
        System.arraycopy(buf, pos, v, 0, len);
        pos += len;
        return v;
    }

    /** Reads a struct of the same class as the template, or gives null when the tag is absent. */
    public JceStruct read(JceStruct template, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return null;
        }
        if (headType != JceStruct.STRUCT_BEGIN) {
            throw new JceDecodeException("jce: type mismatch at tag " + tag);
        }
        JceStruct s;
        try {
            s = template.getClass().newInstance();
        } catch (Exception e) {
            throw new JceDecodeException("jce: cannot create " + template.getClass().getName());
        }
        s.readFrom(this);
        skipToStructEnd();
        return s;
    }

    /**
     * Reads a value shaped like the template: a map or list takes its key, value or element type
     * from the template's first entry. An absent tag gives null for those.
     */
    public <T> Object read(T template, int tag, boolean isRequire) {
        if (template instanceof Byte) {
            return read(((Byte) template).byteValue(), tag, isRequire);
        } else if (template instanceof Boolean) {
            return read(((Boolean) template).booleanValue(), tag, isRequire);
        } else if (template instanceof Short) {
            return read(((Short) template).shortValue(), tag, isRequire);
        } else if (template instanceof Integer) {
            return read(((Integer) template).intValue(), tag, isRequire);
        } else if (template instanceof Long) {
            return read(((Long) template).longValue(), tag, isRequire);
        } else if (template instanceof Float) {
            return read(((Float) template).floatValue(), tag, isRequire);
        } else if (template instanceof Double) {
            return read(((Double) template).doubleValue(), tag, isRequire);
        } else if (template instanceof String) {
            return readString(tag, isRequire);
        } else if (template instanceof byte[]) {
            return read((byte[]) null, tag, isRequire);
        } else if (template instanceof JceStruct) {
            return read((JceStruct) template, tag, isRequire);
        } else if (template instanceof Map) {
            return readMap((Map<?, ?>) template, tag, isRequire);
        } else if (template instanceof List) {
            return readList((List<?>) template, tag, isRequire);
        } else if (template != null && template.getClass().isArray()) {
            return readArray(template, tag, isRequire);
        }
        throw new JceDecodeException("jce: cannot read " + (template == null ? "null" : template.getClass().getName()));
    }

    private Map<Object, Object> readMap(Map<?, ?> template, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return null;
        }
        if (headType != JceStruct.MAP) {
            throw new JceDecodeException("jce: type mismatch at tag " + tag);
        }
        Map.Entry<?, ?> first = template.entrySet().iterator().next();
        int n = readInt(0);
        Map<Object, Object> m = new HashMap<>();
        for (int i = 0; i < n; i++) {
            Object k = read(first.getKey(), 0, true);
            Object v = read(first.getValue(), 1, true);
            m.put(k, v);
        }
        return m;
    }

    private ArrayList<Object> readList(List<?> template, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return null;
        }
        if (headType != JceStruct.LIST) {
            throw new JceDecodeException("jce: type mismatch at tag " + tag);
        }
        int n = readInt(0);
        ArrayList<Object> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(read(template.get(0), 0, true));
        }
        return list;
    }

    private Object readArray(Object template, int tag, boolean isRequire) {
        if (!find(tag, isRequire)) {
            return null;
        }
        if (headType != JceStruct.LIST) {
            throw new JceDecodeException("jce: type mismatch at tag " + tag);
        }
        int n = readInt(0);
        Object array = Array.newInstance(template.getClass().getComponentType(), n);
        for (int i = 0; i < n; i++) {
            Array.set(array, i, read(Array.get(template, 0), 0, true));
        }
        return array;
    }
}
