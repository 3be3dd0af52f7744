/*
 * The mutex component of an environment, created by IEnvProvider.
 */
package kd.mmc.phm.mservice.framework.mutex;

/**
 * @Description 互斥锁组件
 */
public interface IMutexProvider {
}
