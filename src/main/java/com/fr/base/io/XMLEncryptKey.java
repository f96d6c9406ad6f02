package com.fr.base.io;

/**
 * The key that encrypts template files, with whether it matches the key the licence names.
 */
public class XMLEncryptKey {

    private final String key;
    private final boolean matchedInlic;

    /**
     * An empty key: templates are neither encrypted nor decrypted.
     */
    public XMLEncryptKey() {
        this("", false);
    }

    public XMLEncryptKey(String key, boolean matchedInlic) {
        this.key = key == null ? "" : key;
        this.matchedInlic = matchedInlic;
    }

    /**
     * @return whether the key is the one the licence holds, so plain files may be read and written
     */
    public boolean isMatchedInlic() {
        return matchedInlic;
    }

    /**
     * @return the key text, empty when there is none
     */
    public String toString() {
        return key;
    }
}
