/*
 * Stand-in for the host platform's message service: sends nothing, but logs each message it is
 * handed and keeps it in an outbox that callers can read.
 */
package kd.bos.message.api;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class MessageService {

    private static final Log logger = LogFactory.getLog(MessageService.class);

    public static final List<Map<String, Object>> OUTBOX = new CopyOnWriteArrayList<>();

    public static void send(Map<String, Object> message) {
        logger.info("message sent: {}", message);
        OUTBOX.add(message);
    }
}
