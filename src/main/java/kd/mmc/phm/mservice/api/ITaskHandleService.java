/*
 * Entry point the host's task scheduler calls after a task run.
 */
package kd.mmc.phm.mservice.api;

import java.util.Map;

/**
 * @Description 任务完成后处理接口
 */
public interface ITaskHandleService {
    /**
     * 功能描述: 任务执行后回调, params含"event"与"trigger_number"
     */
    void afterTask(Map<String, Object> params);
}
