/*
 * Metadata constants of the cloud integration: how a calculation id is made.
 */
package kd.mmc.phm.mservice.integrate.kdcloud;

/**
 * @Description 云端元数据常量
 */
public class KDCloudMetaConsts {
    /**
     * 功能描述: 由节点id与资源模型id组成的计算id
     */
    public static String createResCalcId(String instId, String resModelId) {
        return instId + "_" + resModelId;
    }
}
