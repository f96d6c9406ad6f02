package com.fr.stable.file;

/**
 * An XML configuration file that a remote designer can read and write through the server.
 */
public interface RemoteXMLFileManagerProvider extends XMLFileManagerProvider {
}
