package com.miletec.pitman.action.handler;

import android.os.Message;

/**
 * The interface for plugin which handles messages. Actually used as
 * callback for {@link android.os.Handler} class.
 *
 */
public interface HandlerPlugin {

    /**
     * Get message type as it represented by message "what" code. For
     * example if message is represented by Message.what = 2, the
     * {@link #getMessageType()} should return 2 as well. 
     * @return message type by it's "what" code.
     */
    int getMessageType();
 
    /**
     * Handle the message recieved.
     * @param message - next message recieved by handler.
     */
    void handleMessage(Message message);
}
