/*
 * Auto-update service for the data template resource type (phm_billtemp).
 */
package kd.mmc.phm.mservice.service.impl;

import kd.mmc.phm.mservice.service.ResourceAutoUpdateService;

/**
 * @Description 数据模板自动更新服务
 */
public class DataTemplateAutoUpdateServiceImpl implements ResourceAutoUpdateService {
}
