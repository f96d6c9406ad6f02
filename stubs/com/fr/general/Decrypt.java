package com.fr.general;

/**
 * Stand-in for a value stored encrypted in a template ("Encrypt" elements). The cipher that hid
 * the text is not part of this project, so this stand-in does not decrypt: it keeps the text as
 * stored and gives it back unchanged.
 */
public class Decrypt {

    private final String text;

    /**
     * @param text the text as stored in the template
     * @param key  the key the template names for it; unused, as nothing is decrypted
     */
    public Decrypt(String text, String key) {
        this.text = text;
    }

    /**
     * The text as stored, still encrypted.
     */
    public String getText() {
        return text;
    }

    /**
     * The stored text, not decrypted.
     */
    public String toString() {
        return text;
    }
}
