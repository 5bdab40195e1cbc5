/*
 * Singleton that drives one trace, keyed by ID, through TraceReporter. markStage opens the trace
 * if needed and records each stage as an instant step, and the avatar, load and room calls time
 * steps 10 to 12. reportStart or reportJumpStart attaches scene and start type as dimensions, ends
 * step 0 and sends the trace, while cancel drops it unreported. The scene, start type and running
 * flag are the shared state, guarded by the synchronized methods.
 */
package com.tencent.kapu.trace;

/**
 * The trace of one entry into the app, from the start (or a jump from outside) to the avatar
 * shown: its scene and start type, the stages passed, and the avatar and room loading steps. It is
 * reported through TraceReporter under ID.
 */
public class TraceManager {
    public static final int ID = 30;
    private static final int STEP_AVATAR = 10;
    private static final int STEP_LOAD = 11;
    private static final int STEP_ROOM = 12;

    private static final TraceManager INSTANCE = new TraceManager();

    private int scene;
    private int startType;
    private boolean running;

    public static TraceManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setScene(int scene) {
        this.scene = scene;
    }

    public synchronized void setStartType(int startType) {
        this.startType = startType;
    }

    public synchronized void start() {
        running = true;
        TraceReporter.start(ID);
    }

    /**
     * A stage step is started and ended at once, so its cost is near 0 and it only records that
     * the stage was reached; stage numbers share the step map with 0 and 10 to 12.
     */
    public synchronized void markStage(int stage) {
        if (!running) {
            start();
        }
        TraceReporter.startStep(ID, stage);
        TraceReporter.endStep(ID, stage, 0, "stage");
    }

    public synchronized void reportStart() {
        report("start");
    }

    public synchronized void reportJumpStart() {
        report("jump");
    }

    /**
     * Step 0 is never started, so its cost is the time since the trace began: a trace started at
     * 1000 ms and reported at 3500 ms gives step 0 a cost of 2500. Callers hold the lock.
     */
    private void report(String kind) {
        TraceReporter.setParams(ID, "", new int[]{scene, startType});
        TraceReporter.endStep(ID, 0, 0, kind);
        TraceReporter.end(ID);
        running = false;
    }

    public synchronized void cancel() {
        TraceReporter.finish(ID, false);
        running = false;
    }

    /**
     * The step methods are not synchronized and leave running unchanged; if no trace is open under
     * ID, TraceReporter opens one starting now.
     */
    public void onInitAvatarStart() {
        TraceReporter.startStep(ID, STEP_AVATAR);
    }

    public void onInitAvatarEnd() {
        TraceReporter.endStep(ID, STEP_AVATAR, 0);
    }

    public void startLoadTrace() {
        TraceReporter.startStep(ID, STEP_LOAD);
    }

    public void stopLoadTrace() {
        TraceReporter.endStep(ID, STEP_LOAD, 0);
    }

    public void onImportRoomStart() {
        TraceReporter.startStep(ID, STEP_ROOM);
    }

    public void onImportRoomEnd() {
        TraceReporter.endStep(ID, STEP_ROOM, 0);
    }
}
