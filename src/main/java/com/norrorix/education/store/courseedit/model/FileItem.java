package com.norrorix.education.store.courseedit.model;

import java.io.Serializable;

/**
 * Serializable file entry holding a name, full and small source paths, a size in KB, type and tag
 * ids, and a selection flag.
 */
public class FileItem implements Serializable {
    public String name = "", filesrc = "", smallfilesrc = "";
    public double sizekb;
    public int type, tagid;
    public boolean isSelected;
}
