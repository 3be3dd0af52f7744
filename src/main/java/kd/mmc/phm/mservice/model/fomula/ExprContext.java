/*
 * The parameters a formula is evaluated with: "colLabels" (upper-cased label to index) and
 * "values" (the values at those indexes).
 */
package kd.mmc.phm.mservice.model.fomula;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述: 公式计算上下文
 */
public class ExprContext {
    private final Map<String, Object> preDefinedParams = new HashMap<>();

    public void addPreDefinedParam(String name, Object value) {
        preDefinedParams.put(name, value);
    }

    public Object getPreDefinedParam(String name) {
        return preDefinedParams.get(name);
    }
}
