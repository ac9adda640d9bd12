/*
 * Sends warnings, and errors with their throwables, to one java.util.logging logger shared by all
 * callers.
 */
package logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtil {
    private static final Logger LOGGER = Logger.getLogger("AviationClock");

    public static void warn(String message) {
        LOGGER.warning(message);
    }

    public static void error(String message, Throwable throwable) {
        LOGGER.log(Level.SEVERE, message, throwable);
    }
}
