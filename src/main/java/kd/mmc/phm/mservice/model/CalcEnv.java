/*
 * The environment a calculation runs in, handed to each calculator node.
 */
package kd.mmc.phm.mservice.model;

/**
 * @Description 计算环境
 */
public class CalcEnv {
}
