/*
 * A service that consumes a message body.
 */
package kd.mmc.phm.mservice.service;

/**
 * @Description 消费者服务
 */
public interface ConsumerService {
}
