/*
 * Gives each chain step a fixed name and a result slot; later steps run only through
 * chain.proceed, so a run that returns without calling it leaves them unrun.
 */
package com.lanrato.riversdk.task;

/**
 * One step of a chain. run does the step's work for the target and calls chain.proceed to hand
 * the target on to the next step; a step with a result keeps it through setPurchaseResult.
 *
 * @param <T> what the step works on
 * @param <R> the step's result
 */
public abstract class ActionTask<T, R> {

    /**
     * The chain a step runs in.
     */
    public interface Chain {
        /**
         * Runs the next step with the target; does nothing once no step is left.
         */
        void proceed(Object target);
    }

    private final String taskName;
    /**
     * Volatile, so a result one thread sets is seen by threads that read it afterwards.
     */
    private volatile R purchaseResult;

    public ActionTask(String taskName) {
        this.taskName = taskName;
    }

    public abstract void run(Chain chain, T target);

    public void setPurchaseResult(R purchaseResult) {
        this.purchaseResult = purchaseResult;
    }
}
