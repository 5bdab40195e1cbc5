// Part of the JCE codec stand-in (see JceStruct): prints a struct's fields, one a line, indented
// by level, or all on one line separated by '|'.
package com.qq.taf.jce;

public class JceDisplayer {
    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    public JceDisplayer display(Object value, String name) {
        for (int i = 0; i < level; i++) {
            sb.append('\t');
        }
        if (name != null) {
            sb.append(name).append(": ");
        }
        // Every value, a struct, list or map included, prints through its toString on one line,
        // unlike the JCE runtime, whose display overloads nest a struct in braces and a list in
        // brackets at the next level.
        sb.append(value).append('\n');
        return this;
    }

    public JceDisplayer displaySimple(Object value, boolean tail) {
        sb.append(value);
        if (tail) {
            sb.append('|');
        }
        return this;
    }
}
