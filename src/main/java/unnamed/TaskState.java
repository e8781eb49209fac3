/*
 * Holds a task's state and result flag, which the waiting and completing threads share; every read
 * and the state write lock on the instance itself.
 */
package unnamed;

import jp.dena.sakasho.core.SakashoSystem;

public class TaskState {

    private static final String TAG = "dj";

    /**
     * 処理結果
     */
    boolean success;

    /**
     * 現在の状態
     */
    State state = State.READY;

    /**
     * Waiting 状態か?
     */
    public final boolean isWaiting() {
        synchronized (this) {
            return this.state == TaskState.State.WAITING;
        }
    }

    /**
     * 処理結果の取得
     */
    public final boolean isSucceeded() {
        synchronized (this) {
            return success;
        }
    }

    /**
     * Writes under the instance lock, the same monitor WaitableTask.complete holds when it sets
     * success.
     */
    void setState(State newState) {
        synchronized (this) {
            state = newState;
        }
        SakashoSystem.isDebugLogEnabled();
        new StringBuilder("Change State current: ").append(state).append(", this: ").append(this);
    }

    /**
     * Task 実行状態
     * - Ready は初期状態
     */
    enum State {
        READY,

        WAITING,

        FINISHED
    }
}
