// Stand-in for Huawei HMS framework (com.huawei.hms.framework.common), not served by any registry.
package com.huawei.hms.framework.common;

import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ScheduledThreadPoolExecutorEnhance extends ScheduledThreadPoolExecutor {
    public ScheduledThreadPoolExecutorEnhance(int corePoolSize) {
        super(corePoolSize);
    }
}
