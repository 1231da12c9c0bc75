/*
 * Routes Android handler messages to plugins, using each message's what code as an index into a
 * fixed array whose size is set at construction. At most one plugin is bound per code, and it must
 * be added before messages of that code arrive. Messages with codes that have no plugin or lie out
 * of range are only printed to standard output.
 */
package com.miletec.pitman.action.handler;

import android.os.Handler;
import android.os.Message;

/**
 * The handler based on plugins which handles specific messages associated
 * with plugin.
 *
 */
public class PluginBasedHandler extends Handler {

    HandlerPlugin plugins[] = null;
    
    /**
     * The size sets the exclusive upper bound of accepted what codes; for example, 4 accepts codes
     * 0 to 3.
     */
    public PluginBasedHandler(final int numberOfPlugins) {
        this.plugins = new HandlerPlugin[numberOfPlugins];
        for(int i = 0; i < numberOfPlugins; ++i) {
            this.plugins[i] = null;
        }
    }
    /**
     * Add the plugin for handling messages by their type.
     * @param plugin - plugin to be added.
     * @return previously bound plugin.
     */
    public HandlerPlugin addPlugin(final HandlerPlugin plugin) throws IllegalArgumentException {
        int whatPlugin = plugin.getMessageType();
        
        // Adding a plugin for a code that is already bound replaces the old plugin and returns it.
        // A code outside the range throws instead of growing the array.
        if(0 <= whatPlugin && this.plugins.length > whatPlugin) {
            HandlerPlugin oldPlugin = this.plugins[whatPlugin];
            this.plugins[whatPlugin] = plugin;
            return oldPlugin;
        } else {
            throw new IllegalArgumentException(
                    "This handler does not supports message intercepting " +
                    "with what codes less then 0 and greater or equals then " + this.plugins.length);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        HandlerPlugin pluginOnScene = null;
        int msgType = msg.what;
        // This range check keeps the array index valid.
        if(0 <= msgType && this.plugins.length > msgType) {
            pluginOnScene = plugins[msgType];
            if(null != pluginOnScene) {
                pluginOnScene.handleMessage(msg);
            } else {
                System.out.println("Recieved message with type: " + msgType + ". Unable to handle.");
            }
        } else {
            System.out.println("Recieved message with type: " + msgType + ". Unable to handle.");
        }
    }

}
