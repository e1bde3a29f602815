/*
 * Loads the ad plugin when the application's base context is attached. It builds a PluginConfig
 * for the "all_plugin" path, attaches a listener and passes the config to Pm.init. When loading
 * finishes, reload walks the class names in CHANNEL_IMPL and creates each one through the plugin
 * class loader. Each implementation it finds is registered in ADApi.CHANNEL under its SDK channel.
 * The other proxy lifecycle callbacks do nothing.
 */
package com.kwai.allin.ad.plugin;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.base.IAD;
import com.kwai.allin.plugin.PluginConfig;
import com.kwai.allin.plugin.PluginListener;
import com.kwai.allin.plugin.Pm;
import com.kwai.common.IApplicationListener;
import com.kwai.common.internal.log.Flog;

public class BaseADApp implements IApplicationListener {


    @Override
    public void onProxyAttachBaseContext(Context base) {
        Flog.d("plugin", "BaseADApp run");
        PluginConfig config = new PluginConfig();
        config.setContext(base);
        config.setPath("all_plugin");
        // The listener has to be on the config before the config is handed to Pm.init.
        config.setListener(new PluginListener() {

            @Override
            public void onLoadStart() {
                Log.d("plugin", "plugin load start");
            }

            @Override
            public void onLoadFinish(final ClassLoader classLoader) {
                Log.d("plugin", "plugin load finish");

                // An anonymous ADApi is created only to run reload with the class loader captured
                // from this callback.
                new ADApi() {
                    @Override
                    public void reload() {
                        Log.d("plugin", "ad plugin reload");
                        for (String clazz : CHANNEL_IMPL) {
                            // Pm.loadClass can return null, and such class names are skipped.
                            IAD impl = Pm.loadClass(clazz, IAD.class, classLoader);
                            if (impl != null) {
                                Flog.d("plugin", "add impl" + impl.getSDKChannel());
                                String sdkChannel = impl.getSDKChannel();
                                ADApi.CHANNEL.put(sdkChannel, impl);
                                // setDefault runs for every implementation that loads, so the
                                // default ends up as the channel of the last non-null entry in
                                // CHANNEL_IMPL order. A later implementation with the same channel
                                // replaces the earlier map entry.
                                ADApi.getApi().setDefault(sdkChannel);
                            }
                        }
                    }
                }.reload();
            }

            @Override
            public void onLoadError(String message) {
                Log.d("plugin", "plugin load error:" + message);
            }
        });

        Pm.init(config);
    }

    @Override
    public void onProxyCreate(Application application) {

    }

    @Override
    public void onProxyTerminate() {

    }

    @Override
    public void onProxyConfigurationChanged(Configuration newConfig) {

    }
}
