package com.qualefen.coreservice.client.ashmem;

/**
 * The kinds of frame in shared memory, with the number each one is written as.
 */
public enum ShareDataType {
    /**
     * The number is what gets written, so it must not change or repeat.
     */
    TOPIR_IMG(1);

    private final int type;

    ShareDataType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
