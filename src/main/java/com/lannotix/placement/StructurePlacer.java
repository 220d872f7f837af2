/*
 * Turns a grid of block states into per-cell world edits, queued as tasks and drained by tick()
 * within a time budget. Both start methods choose a path: when client.method_1576() and
 * client.field_1724 are non-null, tasks set states on a server-side world directly; otherwise each
 * task sends a setblock command built from a state string. startPlacement captures the states it
 * will overwrite and returns them, and startRemoval later restores each cell from that grid, but
 * only where the block still matches what was placed. Both start methods raise the placing flag,
 * and tick or cancel clears it.
 */
package com.lannotix.placement;

import java.util.LinkedList;
import java.util.Queue;

import net.minecraft.class_2246;
import net.minecraft.class_2259;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3218;

public class StructurePlacer {

    /**
     * This FIFO queue holds both kinds of task. startPlacement discards only tasks that are not
     * Removal, so earlier removals still run before the new placement's tasks.
     */
    private static final Queue<Runnable> taskQueue = new LinkedList<>();

    private static boolean placing = false;

    /** A queued removal, which a new placement must not drop. */
    private interface Removal extends Runnable { }

    /**
     * Queue placement of a pixel art structure at the given origin; tasks run in tick().
     * Generates /setblock commands for multiplayer or direct block state changes for singleplayer.
     */
    public static class_2680[][] startPlacement(class_2680[][] art, class_2338 origin, boolean flatFloor, String batchId) {
        // Pending placement tasks are dropped here; queued removals stay and run first.
        taskQueue.removeIf(task -> !(task instanceof Removal));

        
        // The grid must be non-null with at least one column; every column is read up to the
        // length of art[0].
        int width = art.length;
        int height = art[0].length;

        class_310 client = class_310.method_1551();
        boolean isSingleplayer = client.method_1576() != null && client.field_1724 != null;
        class_3218 serverWorld = isSingleplayer ? client.method_1576().method_3847(client.field_1724.method_37908().method_27983()) : null;

        
        // Cells that are skipped, or that neither path handles, stay null here, and startRemoval
        // falls back to a fixed state for them.
        class_2680[][] originalTerrain = new class_2680[width][height];

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                class_2680 state = art[x][y];
                if (state == null || state.method_26215()) continue;

                class_2338 targetPos;
                // Cell [2][3] lands at origin + (2, 0, 3) on a floor and at origin + (2, -3, 0) on
                // a wall, so y counts downward.
                if (flatFloor) {
                    targetPos = origin.method_10069(x, 0, y); // Horizontal floor
                } else {
                    targetPos = origin.method_10069(x, -y, 0); // Vertical wall
                }

                if (isSingleplayer && serverWorld != null) {
                    // The state is read when the task is queued, not when it runs, so the returned
                    // grid reflects the world before this batch applies.
                    originalTerrain[x][y] = serverWorld.method_8320(targetPos);
                    taskQueue.add(() -> {
                        serverWorld.method_8652(targetPos, state, 18);
                    });
                } else if (client.field_1687 != null) {
                    originalTerrain[x][y] = client.field_1687.method_8320(targetPos);
                    // The command carries the whole block state, properties included.
                    String blockState = class_2259.method_9685(state);
                    String cmd = String.format("setblock %d %d %d %s", targetPos.method_10263(), targetPos.method_10264(), targetPos.method_10260(), blockState);
                    taskQueue.add(() -> {
                        // This check happens when the task runs; if method_1562() is null by then,
                        // the command is skipped.
                        if (client.method_1562() != null) {
                            client.method_1562().method_45731(cmd);
                        }
                    });
                }
            }
        }


        // The flag is set even when nothing was queued; the next tick finds the queue empty and
        // clears it.
        placing = true;
        return originalTerrain;
    }

    /**
     * Queues removal of a pixel art structure, restoring the original terrain.
     */
    public static void startRemoval(class_2680[][] art, class_2680[][] originalTerrain, class_2338 origin, boolean flatFloor, String batchId) {

        
        int width = art.length;
        int height = art[0].length;

        class_310 client = class_310.method_1551();
        boolean isSingleplayer = client.method_1576() != null && client.field_1724 != null;
        class_3218 serverWorld = isSingleplayer ? client.method_1576().method_3847(client.field_1724.method_37908().method_27983()) : null;


        if (isSingleplayer && serverWorld != null) {
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    if (art[x][y] == null || art[x][y].method_26215()) continue;
                    class_2338 targetPos = flatFloor ? origin.method_10069(x, 0, y) : origin.method_10069(x, -y, 0);
                    class_2680 placedState = art[x][y];
                    // When no grid or no entry exists for the cell, the state falls back to
                    // class_2246.field_10124.method_9564().
                    class_2680 restoreState = (originalTerrain != null && originalTerrain[x][y] != null) ? originalTerrain[x][y] : class_2246.field_10124.method_9564();

                    taskQueue.add((Removal) () -> {
                        class_2680 currentState = serverWorld.method_8320(targetPos);
                        // Only the results of method_26204 are compared, not whole states, so a
                        // cell whose result has changed since placement is left alone.
                        if (currentState.method_26204() == placedState.method_26204()) {
                            serverWorld.method_8652(targetPos, restoreState, 18);
                        }
                    });
                }
            }
        } else {
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    if (art[x][y] == null || art[x][y].method_26215()) continue;


                    class_2338 targetPos = flatFloor ? origin.method_10069(x, 0, y) : origin.method_10069(x, -y, 0);
                    class_2680 placedState = art[x][y];
                    class_2680 restoreState = (originalTerrain != null && originalTerrain[x][y] != null) ? originalTerrain[x][y] : class_2246.field_10124.method_9564();


                    // The command is built at queue time and restores the captured state.
                    String blockState = class_2259.method_9685(restoreState);
                    String cmd = String.format("setblock %d %d %d %s", targetPos.method_10263(), targetPos.method_10264(), targetPos.method_10260(), blockState);
                    
                    taskQueue.add((Removal) () -> {
                        if (client.field_1687 != null) {
                            class_2680 currentState = client.field_1687.method_8320(targetPos);
                            if (currentState.method_26204() == placedState.method_26204()) {
                                if (client.method_1562() != null) {
                                    client.method_1562().method_45731(cmd);
                                }
                            }
                        }
                    });
                }
            }
        }

        placing = true;
    }


    /**
     * Tick queue: execute a batch of commands.
     */
    public static void tick() {
        if (taskQueue.isEmpty()) {
            // The flag drops only on a call that finds the queue empty, which is one tick after
            // the last task ran.
            placing = false;
            return;
        }

        // Process tasks for up to 15 milliseconds per tick to spread load and keep client FPS smooth!
        long startTime = System.currentTimeMillis();
        // The 15 ms wall-clock check happens before each task, so at least one task runs on every
        // call that has work.
        while (!taskQueue.isEmpty() && System.currentTimeMillis() - startTime < 15) {
            Runnable task = taskQueue.poll();
            if (task != null) {
                task.run();
            }
        }

        // If queue is still not empty, placing remains true and continue next tick.
    }

    public static boolean isPlacing() {
        return placing;
    }

    /**
     * This also clears queued removals, so the terrain they would have restored is left as it is.
     */
    public static void cancel() {
        placing = false;
        taskQueue.clear();
    }
}
