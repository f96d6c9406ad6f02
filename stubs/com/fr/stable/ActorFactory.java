// Stand-in for the report engine's registry of actors.
package com.fr.stable;

import com.fr.report.stable.fun.Actor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * The actors the modules register, by name ("page", "write" ...).
 */
public class ActorFactory {

    private static final String DEFAULT_ACTOR = "page";
    private static final Map<String, Actor> ACTORS = new ConcurrentHashMap<String, Actor>();

    private ActorFactory() {
    }

    /**
     * Registers an actor under a name, in place of any actor registered there before.
     */
    public static void registerActor(String name, Actor actor) {
        ACTORS.put(name, actor);
    }

    /**
     * @param name the actor's name
     * @return the actor registered under the name, else the "page" actor, else a new
     * {@link PageActor} when none is registered
     */
    public static Actor getActor(String name) {
        Actor actor = name == null ? null : ACTORS.get(name);
        if (actor == null) {
            actor = ACTORS.get(DEFAULT_ACTOR);
        }
        return actor == null ? new PageActor() : actor;
    }

    /**
     * @return the actor named by the request's "op" parameter, as {@link #getActor(String)}
     */
    public static Actor getActor(HttpServletRequest req) {
        return getActor(req.getParameter("op"));
    }
}
