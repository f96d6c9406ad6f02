package com.fr.web.core.A;

/**
 * Base of the remote designer's handlers that read the environment without writing it.
 */
public abstract class gC implements _B {
}
