package com.qualcomm.ide.core.properties;

/**
 * A workspace event sent to the target definitions: its code (2 project opened or added,
 * 4 project removed, 16 project changed, 128 resource added, 256 resource removed, 512 moved,
 * 2048 replaced, 4096 content changed, 8192 description changed, 16384 local change,
 * 32768 save, 65536 project deleted, 131072 project closed) and its data: the project, the
 * resource, or for a move the Object[] {project, from path, to path}.
 */
public class CoreEvent {

    /**
     * Every code is a single bit, so listener masks can OR several codes together.
     */
    private final int type;

    private final Object data;

    public CoreEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
