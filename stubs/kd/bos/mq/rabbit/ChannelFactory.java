/*
 * Stand-in for the host platform's RabbitMQ channel factory: names the system property that holds
 * a region's server settings.
 */
package kd.bos.mq.rabbit;

public class ChannelFactory {
    public static String getRegionServerKey(String region) {
        return "mq.server." + region;
    }
}
