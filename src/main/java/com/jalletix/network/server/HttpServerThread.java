/*
 * Runs a blocking accept loop that hands each incoming socket to a pooled ConnectionThread, all
 * sharing one HttpService. startServer must finish before the loop, because it creates the server
 * socket, the connection parameters and the service that routes every URI to one
 * FileRequestHandler for basePath. destroy stops the server from another thread: closing the
 * socket makes the pending accept throw, and the catch then interrupts this thread so the loop
 * ends. The cached pool adds a worker per concurrent connection and reuses idle ones.
 */
package com.jalletix.network.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;

public class HttpServerThread extends Thread
{

    private final static String TAG = HttpServerThread.class.getSimpleName();

    private ServerSocket serverSocket;
    private HttpParams params;
    private int port;
    private String basePath;
    private HttpService httpService;
    private ExecutorService pool;

    public HttpServerThread(final int port, final String basePath)
    {
        this.port = port;
        this.basePath = basePath;
        // Created in the constructor so that destroy can shut it down even if run never started.
        pool = Executors.newCachedThreadPool();
    }

    public void destroy()
    {
        try
        {
            serverSocket.close();
            // shutdown accepts no new tasks but lets connections already being served run to
            // completion.
            pool.shutdown();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void run()
    {
        startServer();
        while (!Thread.interrupted())
        {
            try
            {
                // Set up incoming connection
                Socket socket = serverSocket.accept();
                DefaultHttpServerConnection serverConnection = new DefaultHttpServerConnection();
                // Binding with params applies the buffer size, timeout and TCP settings chosen in
                // startServer to this socket.
                serverConnection.bind(socket, params);

                Thread thread = new ConnectionThread(httpService, serverConnection);
                thread.setDaemon(true);
                // The loop goes straight back to accept while a pool worker serves this
                // connection.
                pool.execute(thread);

            }
            catch (IOException e)
            {
                e.printStackTrace();
                // Sets the interrupt flag so the while check ends the loop after any accept or
                // bind failure, including the one destroy causes.
                interrupt();
            }

        }

    }

    private void startServer()
    {
        try
        {
            serverSocket = new ServerSocket(port);
            serverSocket.setReuseAddress(true);
            params = new BasicHttpParams();
            // Buffers are 8 KiB; SO_TIMEOUT 5000 makes a read on an idle keep-alive connection
            // fail after 5 seconds, which ends its ConnectionThread; stale checks are off, Nagle
            // is disabled, and ORIGIN_SERVER is the value ResponseServer puts in the Server
            // header.
            params.setIntParameter(CoreConnectionPNames.SOCKET_BUFFER_SIZE, 8 * 1024).setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000).setBooleanParameter(CoreConnectionPNames.STALE_CONNECTION_CHECK, false).setBooleanParameter(CoreConnectionPNames.TCP_NODELAY, true).setParameter(CoreProtocolPNames.ORIGIN_SERVER, "AlexDoe v1.0");

            BasicHttpProcessor httpProcessor = new BasicHttpProcessor();
            // These interceptors add the Date, Server, content length or transfer encoding, and
            // Connection headers to each response.
            httpProcessor.addInterceptor(new ResponseDate());
            httpProcessor.addInterceptor(new ResponseServer());
            httpProcessor.addInterceptor(new ResponseContent());
            httpProcessor.addInterceptor(new ResponseConnControl());

            HttpRequestHandlerRegistry registry = new HttpRequestHandlerRegistry();

            // The * pattern matches every URI, so all requests reach one handler instance shared
            // by every connection thread.
            registry.register("*", new FileRequestHandler(basePath));

            // Set up the HTTP service
            httpService = new HttpService(httpProcessor, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory());
            httpService.setParams(params);
            // DefaultConnectionReuseStrategy keeps a connection open when the headers allow it,
            // which is what lets ConnectionThread loop over several requests.
            httpService.setHandlerResolver(registry);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            // Interrupting here makes the loop in run skip before the first accept.
            interrupt();
        }
    }

}
