/*
 * Lets one thread wait for another's result. start() sets WAITING, awaitCompletion() loops while
 * it stays WAITING, complete() stores the result and sets FINISHED, and reset() returns to READY.
 */
package unnamed;

import jp.dena.sakasho.core.SakashoSystem;

/**
 * コールバックの完了を待ち受けるための同期タスク
 * <p>
 * 状態は READY => WAITING => FINISHED の順に遷移する。
 */
public class WaitableTask {

    private static final String TAG = "dh";

    protected TaskState taskState = new TaskState();

    protected final void start() {
        // A start from a state other than READY is not refused; the state becomes WAITING
        // regardless.
        if (taskState.state != TaskState.State.READY) {
            SakashoSystem.isDebugLogEnabled();
            new StringBuilder("Invalid State. Current State is not READY. current: ").append(taskState.state);
        }
        taskState.setState(TaskState.State.WAITING);
    }

    protected final void awaitCompletion() {
        SakashoSystem.isDebugLogEnabled();
        new StringBuilder("WAIT LOOP START. this: ").append(this);
        while (taskState.isWaiting()) {
        }
        SakashoSystem.isDebugLogEnabled();
        new StringBuilder("WAIT LOOP END. this: ").append(this);
    }

    public final void complete(boolean success) {
        synchronized (taskState) {
            // success is stored before the state changes, so a waiter that sees FINISHED reads the
            // final result.
            taskState.success = success;
        }
        taskState.setState(TaskState.State.FINISHED);
    }

    protected final void reset() {
        taskState.setState(TaskState.State.READY);
    }
}
