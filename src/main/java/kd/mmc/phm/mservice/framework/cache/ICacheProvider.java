/*
 * The cache component of an environment, created by IEnvProvider.
 */
package kd.mmc.phm.mservice.framework.cache;

/**
 * @Description 缓存组件
 */
public interface ICacheProvider {
}
