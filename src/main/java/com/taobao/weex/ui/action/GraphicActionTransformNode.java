/*
 * Graphic action that creates a node's component as soon as it is constructed and runs the node's
 * transform when executed.
 */
package com.taobao.weex.ui.action;

import com.taobao.weex.ui.component.node.WXComponentNode;

public class GraphicActionTransformNode extends BasicGraphicAction{
    private final WXComponentNode mNode;
    public GraphicActionTransformNode(WXComponentNode node,String ref) {
        super(node.getWxInstance(), ref);
        mNode=node;
        // This runs at construction, before executeAction.
        mNode.createComponent();
    }

    @Override
    public void executeAction() {
        mNode.transformNode();;
    }
}
