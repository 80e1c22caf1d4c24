package com.fendario.print.connection;

/**
 * A link to a printer: bytes are sent and read through it, and callers lock on getLock around a
 * whole command.
 */
public interface IConnection {
    int send(byte[] data, int off, int len);

    int read(byte[] buff, int off, int len);

    boolean connect();

    void disconnect();

    boolean isConnected();

    Object getLock();
}
