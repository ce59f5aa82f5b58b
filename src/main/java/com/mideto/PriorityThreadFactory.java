/*
 * ThreadFactory that gives every thread the same given name and maximum priority.
 */
package com.mideto;

import java.util.concurrent.ThreadFactory;

public final class PriorityThreadFactory implements ThreadFactory
{
    public final String namePrefix;

    public PriorityThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public final Thread newThread(Runnable r) {
        Thread thread = new Thread(r, this.namePrefix);
        // All threads share one name, so the name does not tell them apart.
        thread.setPriority(Thread.MAX_PRIORITY);
        return thread;
    }

}
