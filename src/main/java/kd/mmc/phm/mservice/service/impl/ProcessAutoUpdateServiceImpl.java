/*
 * Consumer service for PHMEvent bodies: the process auto-update.
 */
package kd.mmc.phm.mservice.service.impl;

import kd.mmc.phm.mservice.service.ConsumerService;

/**
 * @Description 流程自动更新服务
 */
public class ProcessAutoUpdateServiceImpl implements ConsumerService {
}
