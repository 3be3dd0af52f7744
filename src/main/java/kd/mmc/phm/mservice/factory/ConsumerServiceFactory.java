/*
 * Picks the consumer service for a message body. A PHMEvent body gets a new
 * ProcessAutoUpdateServiceImpl on every call, and any other type raises KDBizException naming the
 * body's simple class name.
 */
package kd.mmc.phm.mservice.factory;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.mmc.phm.mservice.framework.mq.event.PHMEvent;
import kd.mmc.phm.mservice.service.ConsumerService;
import kd.mmc.phm.mservice.service.impl.ProcessAutoUpdateServiceImpl;

/**
 * @Description 消费者服务工厂类
 *
 */
public class ConsumerServiceFactory {

    public static ConsumerService get(Object body) {
        if (body instanceof PHMEvent) {
            return new ProcessAutoUpdateServiceImpl();
        }
        throw new KDBizException(String.format(ResManager.loadKDString("类型[%s]暂不支持",
                "ConsumerServiceFactory_0", "mmc-phm-mservice"), body.getClass().getSimpleName()));
    }
}
