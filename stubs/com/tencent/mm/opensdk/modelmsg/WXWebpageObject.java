package com.tencent.mm.opensdk.modelmsg;

/** Stand-in for the WeChat open SDK (the maker's share service): a web page link. */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
