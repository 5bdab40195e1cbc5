/* Stand-in for the COS SDK's client-side error (SDK not served): the request could not be sent or the file read. */
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
