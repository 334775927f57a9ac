/*
 * Debounces requests to open the job selection screen: tick returns OPEN only after
 * IDLE_GRACE_TICKS consecutive ready, idle ticks with no jobs screen open. Optional requests clear
 * once opened; mandatory ones stay pending until tick sees the first selection done or
 * selectionCompleted runs.
 */
package dev.pellavex.sympatheticjobs.client;

final class JobSelectionCoordinator {
    static final int IDLE_GRACE_TICKS = 10;

    private boolean pending;
    private boolean mandatory;
    private int idleTicks;

    enum Action { NONE, OPEN }

    void request(boolean requestIsMandatory) {
        pending = true;
        // OR keeps a later optional request from downgrading a mandatory one.
        mandatory |= requestIsMandatory;
        idleTicks = 0;
    }

    void ensureMandatoryRequest() {
        if (!pending || !mandatory) request(true);
    }

    Action tick(boolean firstSelectionDone, boolean clientReady,
                boolean jobsScreenOpen, boolean clientIsIdle) {
        if (pending && mandatory && firstSelectionDone) {
            reset();
            return Action.NONE;
        }
        if (!pending || jobsScreenOpen) {
            idleTicks = 0;
            return Action.NONE;
        }
        if (!clientReady || !clientIsIdle) {
            idleTicks = 0;
            return Action.NONE;
        }
        // With a grace of 10, the tenth consecutive idle tick returns OPEN.
        if (++idleTicks < IDLE_GRACE_TICKS) return Action.NONE;
        idleTicks = 0;
        if (!mandatory) pending = false;
        return Action.OPEN;
    }

    boolean mandatory() {
        return mandatory;
    }

    void selectionCompleted() {
        reset();
    }

    void reset() {
        pending = false;
        mandatory = false;
        idleTicks = 0;
    }
}
