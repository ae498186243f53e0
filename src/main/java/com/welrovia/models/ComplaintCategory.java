/*
 * Holds a category once built and has no setters; only the string id and the name can be read
 * back.
 */
package com.welrovia.models;

/**
 * A complaint category (or sub-category) as the complaint server lists it.
 */
public class ComplaintCategory {
    private int id;
    private String complaintCategoryId;
    private String name;
    private String createdAt;

    public ComplaintCategory(int id, String complaintCategoryId, String name, String createdAt) {
        // The four-argument form sets the three strings through the other constructor, then the
        // numeric id; the three-argument form leaves id at 0.
        this(complaintCategoryId, name, createdAt);
        this.id = id;
    }

    public ComplaintCategory(String complaintCategoryId, String name, String createdAt) {
        this.complaintCategoryId = complaintCategoryId;
        this.name = name;
        this.createdAt = createdAt;
    }

    public String getComplaintCategoryId() {
        return complaintCategoryId;
    }

    public String getName() {
        return name;
    }
}
