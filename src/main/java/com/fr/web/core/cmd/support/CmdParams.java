package com.fr.web.core.cmd.support;

/**
 * What a CmdHandler gets besides the request; the server hands no more than the request holds.
 */
public class CmdParams {
}
