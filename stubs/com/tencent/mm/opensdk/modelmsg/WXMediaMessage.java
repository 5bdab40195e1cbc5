package com.tencent.mm.opensdk.modelmsg;

/** Stand-in for the WeChat open SDK (the maker's share service): the shared message. */
public class WXMediaMessage {

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }
}
