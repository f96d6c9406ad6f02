package com.fr.fs;

import com.fr.base.FRContext;
import com.fr.data.dao.RelationFCMapper;
import com.fr.fs.dao.FSDAOManager;
import com.fr.fs.fun.PlateProvider;
import com.fr.fs.plugin.ExtraPlatformClassManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The plates of the platform: those started by the server (registerPlate) and those the
 * plugins declare in platform.xml, one of each class. A plate is named by its class name.
 */
public final class PlateFactory {

    /**
     * Copy-on-write, so getAllPlates can copy it while a plate registers; registerPlate's lock
     * keeps writes one at a time.
     */
    private static final List<PlateProvider> PLATES = new CopyOnWriteArrayList<PlateProvider>();

    private PlateFactory() {
    }

    /**
     * Adds a plate unless one of its class is there; the platform's tables are mapped again
     * with its tables. False when it was there already.
     */
    public static synchronized boolean registerPlate(PlateProvider plate) {
        // Plates are told apart by class name only, so a second instance of a started class is
        // refused even though it is a different object.
        if (plate == null || find(PLATES, plate.getClass().getName()) != null) {
            return false;
        }
        PLATES.add(plate);
        // The DAO mappings are rebuilt so that the new plate's tables join the platform's.
        FSDAOManager.reset();
        return true;
    }

    /**
     * The registered plates, then the plugins' plates of other classes.
     */
    public static PlateProvider[] getAllPlates() {
        List<PlateProvider> all = new ArrayList<PlateProvider>(PLATES);
        try {
            // Plugin plates are read on every call, so a plugin installed later shows without
            // registering; one whose class is already listed is skipped, and the registered plate
            // wins.
            for (PlateProvider plate : ExtraPlatformClassManager.getInstance().getPlateProviders()) {
                if (plate != null && find(all, plate.getClass().getName()) == null) {
                    all.add(plate);
                }
            }
        } catch (Exception e) {
            // A failing plugin lookup is logged, and the registered plates are still returned.
            FRContext.getLogger().error("The plugins' plates could not be read: " + e.getMessage(), e);
        }
        return all.toArray(new PlateProvider[all.size()]);
    }

    private static String getPlateName(PlateProvider plate) {
        return plate.getClass().getName();
    }

    /**
     * The plate of that name, or null.
     */
    public static PlateProvider getPlateByName(String plateName) {
        // Searches the combined list, so plugin plates are found by name too; a null name finds
        // none.
        return find(Arrays.asList(getAllPlates()), plateName);
    }

    /**
     * The names of the plates whose privileges roles are given.
     */
    public static Iterator<String> plateNameIterator() {
        List<String> names = new ArrayList<String>();
        for (PlateProvider plate : getAllPlates()) {
            if (plate.needPrivilege()) {
                names.add(getPlateName(plate));
            }
        }
        return names.iterator();
    }

    /**
     * The names of the plates the licence supports.
     */
    public static List<String> supportModules() {
        List<String> names = new ArrayList<String>();
        for (PlateProvider plate : getAllPlates()) {
            if (plate.isSupport()) {
                names.add(getPlateName(plate));
            }
        }
        return names;
    }

    /**
     * The relation holding the company roles' privileges of the plate, or null.
     */
    public static RelationFCMapper getRelationFCMapper4Company(String plateName) {
        PlateProvider plate = getPlateByName(plateName);
        return plate == null ? null : plate.getRelationFCMapper4Company();
    }

    /**
     * The relation holding the custom roles' privileges of the plate, or null.
     */
    public static RelationFCMapper getRelationFCMapper4Custom(String plateName) {
        PlateProvider plate = getPlateByName(plateName);
        return plate == null ? null : plate.getRelationFCMapper4Custom();
    }

    private static PlateProvider find(List<PlateProvider> plates, String name) {
        for (PlateProvider plate : plates) {
            if (getPlateName(plate).equals(name)) {
                return plate;
            }
        }
        return null;
    }
}
