/* Stand-in for the COS SDK's upload result (SDK not served): where the stored object can be fetched. */
package com.tencent.cos.xml.model.object;

public class PutObjectResult {
    public int httpCode;
    public String accessUrl;
    public String eTag;
}
