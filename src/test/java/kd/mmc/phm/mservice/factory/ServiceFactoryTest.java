/*
 * The two service factories: the supported input and an unsupported one.
 */
package kd.mmc.phm.mservice.factory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.exception.KDBizException;
import kd.mmc.phm.mservice.framework.mq.event.PHMEvent;
import kd.mmc.phm.mservice.service.impl.DataTemplateAutoUpdateServiceImpl;
import kd.mmc.phm.mservice.service.impl.ProcessAutoUpdateServiceImpl;

class ServiceFactoryTest {

    @Test
    void consumerServiceForAMessageBody() {
        // The expected message carries the simple class name of the rejected body, Integer here.
        assertTrue(ConsumerServiceFactory.get(new PHMEvent()) instanceof ProcessAutoUpdateServiceImpl);
        assertEquals("类型[Integer]暂不支持", assertThrows(KDBizException.class, () -> ConsumerServiceFactory.get(1)).getMessage());
    }

    @Test
    void resourceAutoUpdateServiceForAType() {
        // The resource type is a plain string: phm_billtemp selects the data template service. A
        // null type is rejected with a KDBizException whose message prints it as "null", not with
        // a NullPointerException.
        assertTrue(ResourceAutoUpdateServiceFactory.get("phm_billtemp") instanceof DataTemplateAutoUpdateServiceImpl);
        assertEquals("资源类型[null]暂不支持",
                assertThrows(KDBizException.class, () -> ResourceAutoUpdateServiceFactory.get(null)).getMessage());
    }
}
