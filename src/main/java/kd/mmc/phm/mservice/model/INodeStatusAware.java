/*
 * Awareness of the nodes' status, created by IEnvProvider.
 */
package kd.mmc.phm.mservice.model;

/**
 * @Description 节点状态感知
 */
public interface INodeStatusAware {
}
