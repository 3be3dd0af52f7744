/*
 * The message queue component of an environment, created by IEnvProvider.
 */
package kd.mmc.phm.mservice.framework.mq;

/**
 * @Description 消息队列组件
 */
public interface IMQProvider {
}
