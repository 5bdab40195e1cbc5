/*
 * Immutable holder of the report type that TraceReporter attaches to every event; built with
 * Builder, whose type stays 0 when setType is not called.
 */
package com.tencent.kapu.trace.sdk;

/**
 * How TraceReporter reports: the type names the report channel of this process.
 */
public class TraceSdk {
    public final int type;

    private TraceSdk(int type) {
        this.type = type;
    }

    public static class Builder {
        private int type;

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public TraceSdk build() {
            return new TraceSdk(type);
        }
    }
}
