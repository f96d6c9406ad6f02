package com.fr.fs.fun;

/**
 * Plugin hook that replaces the platform's login page; registered by the "LoginUIProcessor" tag
 * of the platform's plugin config.
 */
public interface LoginUIProcessor {
}
