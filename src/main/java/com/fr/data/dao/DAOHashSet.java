package com.fr.data.dao;

import java.util.Set;

/**
 * The set of relations of one owner object through a RelationFCMapper, read and changed in the
 * database through a session.
 */
public class DAOHashSet {

    private final DataAccessObjectSession session;
    private final RelationFCMapper mapper;
    private final Class ownerClass;
    private final long ownerId;

    /**
     * Holds no relations itself: every call goes to the session, so each result reflects the
     * database at the time of the call.
     */
    public DAOHashSet(DataAccessObjectSession session, RelationFCMapper mapper, Class ownerClass, long ownerId) {
        this.session = session;
        this.mapper = mapper;
        this.ownerClass = ownerClass;
        this.ownerId = ownerId;
    }

    /**
     * The relations with related ids.
     */
    public Set toSet() {
        return toSet(false);
    }

    /**
     * The relations; with loadObjects the related objects are loaded into them.
     */
    public Set toSet(boolean loadObjects) {
        return session.listRelation(ownerClass, mapper, ownerId, loadObjects);
    }

    /**
     * Adds a relation; a RelationObject added gets the new relation id. False when it was there.
     */
    public boolean add(Object value) {
        long id = session.addRelation(ownerClass, mapper, ownerId, value);
        // A negative id means the relation was there already, so the value is left unchanged and
        // false is returned.
        if (id >= 0 && value instanceof RelationObject) {
            ((RelationObject) value).setId(id);
        }
        return id >= 0;
    }

    public boolean remove(Object value) {
        return session.removeRelationValue(ownerClass, mapper, ownerId, value);
    }
}
