/*
 * General helpers of the service module.
 */
package kd.mmc.phm.mservice.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * @Description 通用工具类
 */
public class Utils {
    private static String ip;

    /**
     * 功能描述: 本机IP地址, 取一次后不变
     */
    public static synchronized String getIP() {
        if (ip == null) {
            try {
                ip = InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException e) {
                ip = InetAddress.getLoopbackAddress().getHostAddress();
            }
        }
        return ip;
    }
}
