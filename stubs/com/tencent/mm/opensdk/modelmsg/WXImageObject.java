package com.tencent.mm.opensdk.modelmsg;

/** Stand-in for the WeChat open SDK (the maker's share service): an image by path. */
public class WXImageObject implements WXMediaMessage.IMediaObject {

    public String imagePath;

    public void setImagePath(String path) {
        this.imagePath = path;
    }
}
