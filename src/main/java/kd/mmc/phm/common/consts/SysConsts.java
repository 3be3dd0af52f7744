/*
 * Node-wide constants: this node's id, its websocket client, and the error codes of the
 * calculation nodes.
 */
package kd.mmc.phm.common.consts;

import java.util.UUID;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;

import org.java_websocket.client.WebSocketClient;

/**
 * @Description 系统常量
 */
public class SysConsts {
    /**
     * 当前节点id, 每个进程生成一次
     */
    public static final String NODE_ID = UUID.randomUUID().toString();

    /**
     * 当前节点的websocket客户端, 未连接时为null
     */
    public static volatile WebSocketClient client;

    public static class Errors {
        public static final ErrorCode PARAMS_ERROR = new ErrorCode("PARAMS_ERROR",
                ResManager.loadKDString("参数错误：%s", "SysConsts_0", "mmc-phm-common"));
        public static final ErrorCode EMPTY_COMPARESETTING = new ErrorCode("EMPTY_COMPARESETTING",
                ResManager.loadKDString("比较条件不能为空", "SysConsts_1", "mmc-phm-common"));
    }
}
