/*
 * Stand-in for the host platform's queue manager: a region's name for a queue, ending in "." and
 * the debug tag when the system property mq.debug.queue.tag is set.
 */
package kd.bos.mq.support;

import kd.bos.util.StringUtils;

public class QueueManager {
    public static String getRealQueueName(String region, String queue) {
        String tag = System.getProperty("mq.debug.queue.tag");
        return region + "." + queue + (StringUtils.isEmpty(tag) ? "" : "." + tag);
    }
}
