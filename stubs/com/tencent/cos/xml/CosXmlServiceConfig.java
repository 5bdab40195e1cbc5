/* Stand-in for the COS SDK's service settings (SDK not served): the region and the host that takes uploads. */
package com.tencent.cos.xml;

public class CosXmlServiceConfig {
    private final String region;
    private final String host;

    private CosXmlServiceConfig(Builder builder) {
        this.region = builder.region;
        this.host = builder.host;
    }

    public String getRegion() {
        return region;
    }

    public String getHost() {
        return host;
    }

    public static class Builder {
        private String region;
        private String host;

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig(this);
        }
    }
}
