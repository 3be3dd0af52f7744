/*
 * A message event of the PHM service, consumed through ConsumerServiceFactory.
 */
package kd.mmc.phm.mservice.framework.mq.event;

/**
 * @Description PHM消息事件
 */
public class PHMEvent {
}
