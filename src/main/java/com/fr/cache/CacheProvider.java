package com.fr.cache;

/**
 * The cache settings holder that the start registers with the manager factory.
 */
public interface CacheProvider {
}
