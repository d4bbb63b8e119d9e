/*
 * Checks TaskQueue ordering from TaskExecutor: blocking tasks run one after another in the order
 * added, while a non-blocking task runs beside them on a thread of its own. Each task records
 * start and end events with its thread's priority and name, and counts down a shared latch that
 * the test thread waits on.
 */
package com.lanrato.riversdk.task;

import android.os.Process;

import com.lanrato.riversdk.common.utils.TaskExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Events end with the thread's name, which the final loop compares with the test thread's
     * name. waitFor keeps the task running until it is released or 5 s pass.
     */
    private BaseTask task(String name, int priority, boolean blocking, CountDownLatch waitFor, CountDownLatch done) {
        return new BaseTask(name, priority, blocking) {
            @Override
            public void execute() {
                events.add(name + ":start:" + Thread.currentThread().getPriority() + ":" + Thread.currentThread().getName());
                try {
                    if (waitFor != null) {
                        waitFor.await(5, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                events.add(name + ":end");
                done.countDown();
            }
        };
    }

    @Test
    public void blockingTasksRunInOrderAndNonBlockingOnesRunAlongside() throws Exception {
        CountDownLatch done = new CountDownLatch(3);
        CountDownLatch release = new CountDownLatch(1);
        TaskQueue queue = TaskExecutor.getInstance().createQueue();
        queue.addTask(task("first", 3, true, null, done));
        BaseTask background = task("background", Thread.MIN_PRIORITY, false, release, done);
        // Takes an android.os.Process priority. The logged Java priority is still 1, the
        // constructor's Thread.MIN_PRIORITY.
        background.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        queue.addTask(background);
        // last releases background, so background:end can only come after last:start. The check
        // below proves last started while background was still running.
        queue.addTask(new BaseTask("last", 4, true) {
            @Override
            public void execute() {
                events.add("last:start");
                release.countDown();
                done.countDown();
            }
        });
        queue.start();
        assertTrue(done.await(5, TimeUnit.SECONDS));

        // first runs on its own thread, named after the task and set to its priority 3.
        assertEquals("first:start:3:first", events.get(0));
        assertEquals("first:end", events.get(1));
        assertTrue(events.contains("background:start:1:background"));
        assertTrue(events.indexOf("last:start") < events.indexOf("background:end"));
        // No task ran on the test thread.
        for (String e : events) {
            assertNotEquals(Thread.currentThread().getName(), e.substring(e.lastIndexOf(':') + 1));
        }
    }
}
