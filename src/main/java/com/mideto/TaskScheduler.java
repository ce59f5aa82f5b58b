/*
 * Runs DelayedTask objects one after another. Callers push them into a deque under the object
 * lock, and enqueue or enqueueFirst start runNext only when current is null. runNext polls the
 * head into current and hands its task to a single-threaded scheduled executor, delayed by its
 * attempts value in microseconds. It also schedules timeoutTask. When the deque is empty, runNext
 * sets idle instead. Plain Runnables are wrapped as DelayedTask with zero delay and zero attempts,
 * and waitIdle polls the idle flag.
 */
package com.mideto;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TaskScheduler implements Executor {
    public volatile ArrayDeque queue = new ArrayDeque();
    public volatile boolean idle = true;
    public volatile DelayedTask current = null;
    public volatile ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public volatile BackgroundTask2 timeoutTask = new BackgroundTask2(this, 2);

    public final synchronized void enqueue(DelayedTask item)
    {
        // only one kind-5 task may wait in the queue at a time
        if (item.delay == 5 && queue.size() > 0)
        {
            for (DelayedTask queued : (ArrayDeque<DelayedTask>) queue) {
                if (queued.delay == 5) return;
            }
        }

        queue.offer(item);
        idle = false;
        if (current == null) runNext();
    }

    public final void schedule(DelayedTask item) { enqueue(item); }

    public final void schedule(Runnable task) { post(task); }

    public final void enqueue(Runnable task) { post(task); }

    /**
     * Puts the wrapped task at the head, so it runs before anything already waiting.
     */
    public final synchronized void enqueueFirst(Runnable task) {
        queue.offerFirst(new DelayedTask(0, task, 0));
        idle = false;
        if (current == null) runNext();
    }

    public final synchronized void cancel(DelayedTask item) { queue.remove(item); }

    public final void remove(DelayedTask item) { cancel(item); }

    public final void cancelAll() { clear(); }

    public final void start() { }

    public final void shutdown() { clear(); scheduler.shutdownNow(); }

    public final void runPending() { if (current == null) runNext(); }

    public final synchronized void post(Runnable paramRunnable) {
        enqueue(new DelayedTask(0, paramRunnable, 0));
    }

    public final synchronized void clear() {
        // Empties only the deque. The current task and anything already handed to the executor are
        // left alone.
        while (queue.poll() != null) { }
        idle = true;
    }

    public final synchronized void runNext() {
        if ((this.current = (DelayedTask) this.queue.poll()) != null) {
            ScheduledExecutorService scheduledExecutorService = this.scheduler;
            Runnable r1 = this.current.task;
            long l1 = this.current.attempts;
            TimeUnit timeUnit = TimeUnit.MICROSECONDS;
            scheduledExecutorService.schedule(r1, l1, timeUnit);
            // timeoutTask fires one microsecond after the task's start. With attempts 50, the task
            // starts at 50 µs and timeoutTask at 51 µs.
            this.scheduler.schedule(this.timeoutTask, this.current.attempts + 1, timeUnit);
        } else {
            this.idle = true;
        }
    }

    @Override
    public final synchronized void execute(Runnable paramRunnable) {   }

    public final void waitIdle() { // blocks until the queue is idle
        // Sleeps in 10 ms steps. An interrupt is printed and the loop goes on, so the method
        // returns only once idle becomes true.
        while (!idle) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

}
