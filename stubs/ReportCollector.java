/*
 * Stand-in for the SDK's report server, which cannot be had here. Run it with
 * `java stubs/ReportCollector.java PORT`: it listens on 127.0.0.1:PORT, prints each record it
 * receives and answers 200. It is not compiled into the library.
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ReportCollector {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            System.out.println(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.out.println("collecting reports on 127.0.0.1:" + port);
    }
}
