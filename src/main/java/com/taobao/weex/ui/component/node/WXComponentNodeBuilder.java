/*
 * Fluent builder that collects an index, a layout position and a layout size, then builds a
 * WXComponentNode from the stored component data and instance.
 */
package com.taobao.weex.ui.component.node;

import com.taobao.weex.f_2;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.action.GraphicPosition;
import com.taobao.weex.ui.action.GraphicSize;

public class WXComponentNodeBuilder{
    private final BasicComponentData mData;
    private final f_2 mInstance;
    /**
     * This stays 0 when setIndex is never called.
     */
    private int mIndex=0;
    /**
     * The layout position and size stay null unless set, and build passes them on as they are.
     */
    private GraphicPosition mLayoutPosition;
    private GraphicSize mLayoutSize;


    private WXComponentNodeBuilder(f_2 instance,BasicComponentData data){
        mInstance = instance;
        mData=data;
    }

    public static WXComponentNodeBuilder createInstance(f_2 instance,BasicComponentData data){
        return new WXComponentNodeBuilder(instance,data);
    }

    /**
     * Each call makes a new node, so one builder can build several nodes with the same settings.
     */
    public WXComponentNode build(){
        WXComponentNode node =new WXComponentNode(mData, mInstance.e(), mInstance);
        node.setIndex(mIndex);
        node.setLayoutPosition(mLayoutPosition);
        node.setLayoutSize(mLayoutSize);
        return node;
    }

    public WXComponentNodeBuilder setIndex(int index){
        mIndex=index;
        return this;
    }

    public WXComponentNodeBuilder setLayoutPosition(GraphicPosition position){
        mLayoutPosition=position;
        return this;
    }

    public WXComponentNodeBuilder setLayoutSize(GraphicSize graphicSize){
        mLayoutSize=graphicSize;
        return this;
    }

}
