/*
 * Carries a group's data as plain strings with no checks of its own. The constructor used decides
 * which fields are set, and the others stay null.
 */
package com.talrerio.bd;

/**
 * A saved group (name, creation time, members as JSON), or a home grid item (name and icon URL).
 */
public class PersonGroup {
    private String groupName;
    /**
     * The tests use this creation time as the key when they update or delete a stored group.
     */
    private String groupCreatedTimestramp;
    /**
     * Holds the members as a JSON array, or an empty string for a group with no members.
     */
    private String groupJson;
    /**
     * Only the two-argument constructor sets this, and it has no setter.
     */
    private String img;

    public PersonGroup() {
    }

    public PersonGroup(String groupName, String img) {
        this.groupName = groupName;
        this.img = img;
    }

    public PersonGroup(String groupName, String groupCreatedTimestramp, String groupJson) {
        this.groupName = groupName;
        this.groupCreatedTimestramp = groupCreatedTimestramp;
        this.groupJson = groupJson;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupCreatedTimestramp() {
        return groupCreatedTimestramp;
    }

    public void setGroupCreatedTimestramp(String groupCreatedTimestramp) {
        this.groupCreatedTimestramp = groupCreatedTimestramp;
    }

    public String getGroupJson() {
        return groupJson;
    }

    public void setGroupJson(String groupJson) {
        this.groupJson = groupJson;
    }

    public String getImg() {
        return img;
    }
}
