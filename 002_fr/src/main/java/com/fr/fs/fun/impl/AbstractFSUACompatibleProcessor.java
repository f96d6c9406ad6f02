/*
 * Empty abstract base that FSUACompatibleProcessor plugin implementations can extend.
 */
package com.fr.fs.fun.impl;

import com.fr.fs.fun.FSUACompatibleProcessor;

public abstract class AbstractFSUACompatibleProcessor implements FSUACompatibleProcessor {

}
