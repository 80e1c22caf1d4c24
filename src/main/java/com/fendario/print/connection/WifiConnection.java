package com.fendario.print.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * Implement Wifi communication interface
 *
 */
public class WifiConnection implements ISocket {
    private String address;
    private int port;
    private int timeout;
    private Socket socket;
    private boolean fromCache;
    private OutputStream outputStream;
    private InputStream inputStream;
    private int retryCount = 2;

    /**
     * Shared by every instance, so connections to the same resolved ip:port can reuse one socket.
     * It also serves as the monitor for all cache access.
     */
    private static final CounterManger<Socket> MANGER=new CounterManger<>();
    /**
     * One static lock for all instances, so callers that lock on getLock serialize across every
     * Wi-Fi connection.
     */
    private static Object lock=new Object();
    /**
     * @param fromCache When you need to maintain a long connection, set it to true.
     */
    public WifiConnection(String address, int port, int timeout, boolean fromCache) {
        this.address = address;
        this.port = port;
        this.timeout = timeout;
        this.fromCache=fromCache;
    }

    public WifiConnection(String address, int port,int timeout) {
        this(address,port,timeout,false);
    }

    @Override
    public boolean connect() {
        // Port 0, a null address or a host name that does not resolve fails without touching the
        // cache.
        if (address == null || port == 0) return false;
        InetSocketAddress x = new InetSocketAddress(address, port);
        if (x.isUnresolved()) return false;
        Socket sock=null;
        int retry;
        synchronized (MANGER) {
            // The key uses the resolved address, so different host names for the same IP and port
            // share an entry.
            String ip_port=getKey(x.getAddress().getHostAddress(),x.getPort());
            Counter<Socket> counter=MANGER.getAndCreate(ip_port);
            socket=counter.getObject();
            if(socket!=null){
                // A cached socket is reused only when this instance asked for caching and the
                // socket is still connected. Otherwise a new socket is opened, and a caching
                // instance releases the cached one.
                if(fromCache&&socket.isConnected()) {
                    MANGER.add(ip_port);
                    try {
                        inputStream=socket.getInputStream();
                        outputStream=socket.getOutputStream();
                        return true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        MANGER.minus(ip_port);
                    }
                }else if(fromCache){
                    MANGER.minus(ip_port);
                }
            }
            try {
                socket = sock = new Socket();
                // The same timeout bounds both the connect and every later blocking read.
                sock.setSoTimeout(timeout);
            } catch (SocketException e1) {
                e1.printStackTrace();
            }
            // Makes retryCount attempts; a count of 0 or less means none are made and connect
            // returns false.
            for (retry = 0; retry < retryCount; retry++) {
                try {
                    // A failed connect closes the socket, so each retry opens a new one.
                    if (retry > 0) {
                        socket = sock = new Socket();
                        sock.setSoTimeout(timeout);
                    }
                    sock.connect(x, timeout);
                    inputStream=socket.getInputStream();
                    outputStream=socket.getOutputStream();
                    // On success the new socket of a caching instance becomes the cached object for
                    // this key.
                    if(fromCache) counter.setObject(socket);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Releases this instance's cache reference if it was never disconnected explicitly.
            disconnect();
        }finally {
            super.finalize();
        }
    }

    @Override
    public void flush() {
        if (socket != null)
            try {
                socket.getOutputStream().flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void disconnect() {
        // A caching instance only releases its cache reference here; any other closes its own
        // socket.
        if(socket!=null&&socket.isConnected()) {
            if(fromCache) {
                synchronized (MANGER) {
                    MANGER.minus(getKey(socket.getInetAddress().getHostAddress(),socket.getPort()));
                }
            }else{
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        socket=null;

    }

    @Override
    public boolean isConnected() {
        if (socket != null) {
            return socket.isConnected();
        } else
            return false;

    }

    @Override
    public Object getLock() {
        // Returns the static lock, not the socket.
        return lock;
    }

    @Override
    public void setReconnectCount(int count) {
        retryCount = count;
    }

    @Override
    public int send(byte[] data, int off, int len) {
        if (socket != null) {
            try {
                outputStream.write(data, off, len);
                // Flushes after every write; the return value is the requested len, not a measured
                // count.
                outputStream.flush();
                return len;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    @Override
    public int read(byte[] buff, int off, int len) {
        int ret = -1;
        if (socket != null) {
            try {
                // A read timeout arrives as an IOException, so it also returns -1, the same as end
                // of stream.
                ret = inputStream.read(buff, off, len);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    private String getKey(String host,int port){
        return host+":"+port;
    }

    @Override
    public String getAddress() {
        return address;
    }
}
