/*
 * Immutable department and post id pair, comparable by value in maps and sets.
 */
package com.fr.fs.cache;

import java.io.Serializable;

/**
 * A post a user holds in a department, as the pair of their ids.
 */
public class Job implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long departmentID;
    private final long postID;

    public Job(long departmentID, long postID) {
        this.departmentID = departmentID;
        this.postID = postID;
    }

    public long getDepartmentID() {
        return departmentID;
    }

    public long getPostID() {
        return postID;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Job && ((Job) obj).departmentID == departmentID && ((Job) obj).postID == postID;
    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by xoring its high and low halves, the department part is
        // multiplied by 31, and the post part is added, so jobs that are equal get equal hashes.
        return (int) (departmentID ^ (departmentID >>> 32)) * 31 + (int) (postID ^ (postID >>> 32));
    }

    @Override
    public String toString() {
        return "Job[department=" + departmentID + ", post=" + postID + "]";
    }
}
