/*
 * The calculation runner of an environment, created by IEnvProvider.
 */
package kd.mmc.phm.mservice.framework.runner;

/**
 * @Description 计算执行器
 */
public interface ICalcRunner {
}
