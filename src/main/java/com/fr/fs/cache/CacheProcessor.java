package com.fr.fs.cache;

import com.fr.fs.web.platform.entry.Entry;
import com.fr.json.JSONArray;
import com.fr.json.JSONException;

import java.util.List;
import java.util.Map;

/**
 * Plugin hook, looked up by the mark "CacheProcessor", that writes the tree nodes of scheduled
 * result files (.cpr) into the report tree's JSON.
 */
public interface CacheProcessor {

    /**
     * Adds the JSON of one result file entry.
     *
     * @param createdEntrys    the entries already written for this folder
     * @param array            the folder's child array to add to
     * @param checkShowAccept  whether the browsing form of the entry is wanted
     * @param favnodemap       entry key to favourite id of the user, or null
     * @param entry            the file entry
     * @param entryTypeAndID   the user's privilege on the entry
     * @param node             the folder node the entry is in
     */
    void createScheduleFileEntryJSONObject(List createdEntrys, JSONArray array, boolean checkShowAccept, Map favnodemap,
                                           Entry entry, EntryTypeAndID entryTypeAndID, EntryTreeFolderNode node) throws JSONException;
}
