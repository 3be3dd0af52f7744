/*
 * Awareness of an environment's status, created by IEnvProvider.
 */
package kd.mmc.phm.mservice.model;

/**
 * @Description 环境状态感知
 */
public interface IEnvStatusAware {
}
