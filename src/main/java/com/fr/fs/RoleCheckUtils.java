package com.fr.fs;

/**
 * Checks on role ids. Roles stored in the platform's database have ids of 0 and up, roles taken
 * from table data ids of -1000 and below; the ids between (-1 for none, -999 for the super role)
 * name no stored role.
 */
public final class RoleCheckUtils {

    private static final long TABLE_DATA_ROLE_ID_MAX = -1000L;

    private RoleCheckUtils() {
    }

    /**
     * Whether the id names no stored role, so nothing can be written for it.
     */
    public static boolean isNotNormalID(long roleID) {
        // Both bounds are exclusive: -1 and -999 give true, 0 and -1000 give false.
        return roleID < 0 && roleID > TABLE_DATA_ROLE_ID_MAX;
    }
}
