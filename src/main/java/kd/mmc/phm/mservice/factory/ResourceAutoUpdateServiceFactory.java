/*
 * Maps a resource type code to its auto-update service. Only "phm_billtemp" is handled, returning
 * a new DataTemplateAutoUpdateServiceImpl per call, and any other value, null included, raises
 * KDBizException carrying that type.
 */
package kd.mmc.phm.mservice.factory;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.mmc.phm.mservice.service.ResourceAutoUpdateService;
import kd.mmc.phm.mservice.service.impl.DataTemplateAutoUpdateServiceImpl;

/**
 * @Description 资源变更自动更新服务工厂类
 *
 */
public class ResourceAutoUpdateServiceFactory {

    public static ResourceAutoUpdateService get(String type) {
        if ("phm_billtemp".equals(type)) {
            return new DataTemplateAutoUpdateServiceImpl();
        }
        throw new KDBizException(String.format(ResManager.loadKDString("资源类型[%s]暂不支持",
                "ResourceAutoUpdateServiceFactory_0", "mmc-phm-mservice"), type));
    }
}
