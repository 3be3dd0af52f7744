/*
 * A service that updates what depends on a changed resource.
 */
package kd.mmc.phm.mservice.service;

/**
 * @Description 资源变更自动更新服务
 */
public interface ResourceAutoUpdateService {
}
