// Stand-in for the report engine's refusal of a free-layout report by an actor.
package com.fr.report.poly;

/**
 * Thrown when an actor that can't calculate free-layout reports is asked to.
 */
public class PolyAcessUnsupportedException extends RuntimeException {

    /**
     * @param description the actor's description
     */
    public PolyAcessUnsupportedException(String description) {
        super(description);
    }
}
