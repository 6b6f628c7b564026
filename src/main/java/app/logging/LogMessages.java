package app.logging;

import logging.Logger;

/**
 * Logging step shared by the player's log lines: logs one message under the tag and starts the
 * builder of the next message with the given prefix.
 */
public final class LogMessages {
    /**
     * flags[0], when given, is the keep flag of the logged message.
     */
    public static StringBuilder buildMessage(String tag, String message, boolean[] flags, String nextPrefix) {
        Logger.info(tag, message, flags.length > 0 && flags[0]);
        return new StringBuilder(nextPrefix);
    }
}
