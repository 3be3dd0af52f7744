/*
 * Declares the factory for per-environment components: mutex, message queue, cache, calculation
 * runner, and node and environment status awareness, alongside getEnvId for the environment's id.
 */
package kd.mmc.phm.mservice.framework;

import kd.mmc.phm.mservice.framework.cache.ICacheProvider;
import kd.mmc.phm.mservice.framework.mq.IMQProvider;
import kd.mmc.phm.mservice.framework.mutex.IMutexProvider;
import kd.mmc.phm.mservice.framework.runner.ICalcRunner;
import kd.mmc.phm.mservice.model.IEnvStatusAware;
import kd.mmc.phm.mservice.model.INodeStatusAware;

/**
 * @Description 环境相关组件的创建工厂
 */
public interface IEnvProvider {
    String getEnvId();

    IMutexProvider createMutexProvider();

    IMQProvider createMQProvider();

    ICacheProvider createCacheProvider();

    ICalcRunner createRunner();

    INodeStatusAware createNodeAware();

    IEnvStatusAware createEnvAware();
}
