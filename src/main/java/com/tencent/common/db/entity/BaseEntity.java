/*
 * Tracks for each entity object whether it came through StorageHelper: status starts as NEW, and
 * StorageHelper sets MANAGED after reading a row, inserting or updating.
 */
package com.tencent.common.db.entity;

/**
 * Base of the stored entities: each public instance field that is not {@link Ignore}d is one
 * column of the table named after the class; the {@link PrimaryKey} field keys the row.
 */
public class BaseEntity {

    /** Not yet stored. */
    public static final int NEW = 1000;
    /** Read from or written to the database. */
    public static final int MANAGED = 1001;

    @Ignore
    private int status = NEW;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
