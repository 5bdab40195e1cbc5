/*
 * Checks that app start brings up Weex with the app's registrations. Creating the manifest
 * Application runs the main-process tasks, WeexInitTask among them. The test then looks up each
 * module and component name in WXSDKEngine's registry, pins several names to their exact classes,
 * and checks the storage and thread adapters and the custom environment options that pages read.
 */
package com.tencent.weex;

import com.taobao.gcanvas.bridges.weex.GCanvasWeexModule;
import com.taobao.gcanvas.bridges.weex.WXGCanvasWeexComponent;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKManager;
import com.tencent.weex.adapter.WeexThreadAdapter;
import com.tencent.weex.components.KPImageView;
import com.tencent.weex.components.SemblanceView;
import com.tencent.weex.components.WXLocalImageView;
import com.tencent.weex.components.WXLottieView;
import com.tencent.weex.components.WXQRcodeView;
import com.tencent.weex.components.WXShadowText;
import com.tencent.weex.modules.NavigatorModule;
import com.tencent.weex.modules.RecommendModule;
import com.tencent.weex.modules.UserInfoModule;
import com.tencent.weex.storage.WeexStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WeexInitTaskTest {

    @Test
    public void appStartInitializesWeexAndRegistersTheAppsModulesAndComponents() {
        // The manifest's Application runs the main-process tasks, WeexInitTask among them.
        RuntimeEnvironment.getApplication();
        assertTrue(WXSDKEngine.isInitialized());

        String[] modules = {"NavigatorModule", "NetworkModule", "UserInfoModule", "LogModule", "UIModule",
                "AppModule", "NotificationModule", "ResourceModule", "ReportModule", "ShareModule", "EnvModule",
                "PerformanceModule", "FileSystemModule", "gcanvas", "CreateWorksModule", "MusicModule",
                "NotifyEventModule", "SystemModule", "PayModule", "UnityModule", "UnityControlModule",
                "ChatModule", "MediaModule", "BufferModule", "RecommendModule"};
        for (String name : modules) {
            // The module name is the failure message, so a missing registration is reported by
            // name.
            assertNotNull(name, WXSDKEngine.getModuleClass(name));
        }
        assertSame(NavigatorModule.class, WXSDKEngine.getModuleClass("NavigatorModule"));
        assertSame(UserInfoModule.class, WXSDKEngine.getModuleClass("UserInfoModule"));
        assertSame(RecommendModule.class, WXSDKEngine.getModuleClass("RecommendModule"));
        // "gcanvas" is registered twice, once as a module and once as a component, each with its
        // own class.
        assertSame(GCanvasWeexModule.class, WXSDKEngine.getModuleClass("gcanvas"));

        assertSame(SemblanceView.class, WXSDKEngine.getComponentClass("SemblanceView"));
        assertSame(WXLottieView.class, WXSDKEngine.getComponentClass("LottieView"));
        assertSame(WXShadowText.class, WXSDKEngine.getComponentClass("ShadowText"));
        assertSame(WXQRcodeView.class, WXSDKEngine.getComponentClass("qrcodeView"));
        assertSame(WXLocalImageView.class, WXSDKEngine.getComponentClass("localimage"));
        assertSame(WXGCanvasWeexComponent.class, WXSDKEngine.getComponentClass("gcanvas"));
        assertSame(KPImageView.class, WXSDKEngine.getComponentClass("kpimage"));

        // The adapters and the environment that pages read.
        assertTrue(WXSDKManager.getInstance().getIWXStorageAdapter() instanceof WeexStorage);
        assertTrue(WXSDKManager.getInstance().getWXThreadAdapter() instanceof WeexThreadAdapter);
        // The custom options are strings, so the flag is compared with "true". Only the presence
        // of screenWidth is checked, since its value depends on the emulated screen.
        assertEquals("kapu", WXEnvironment.getCustomOptions().get("appName"));
        assertEquals("true", WXEnvironment.getCustomOptions().get("isPublic"));
        assertNotNull(WXEnvironment.getCustomOptions().get("screenWidth"));
    }
}
