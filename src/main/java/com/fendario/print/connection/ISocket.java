package com.fendario.print.connection;

/**
 * A connection over a network socket.
 */
public interface ISocket extends IConnection {
    void flush();

    void setReconnectCount(int count);

    String getAddress();
}
