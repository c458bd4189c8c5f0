// Stand-in for the IP-check service behind APIInterface.checkIpValid: GET /is_valid answers
// {"is_valid": true} when the caller's address lies in one of the given IPv4/IPv6 CIDR
// networks, else {"is_valid": false}. It listens on the loopback address.
// Run: java stubs/ipcheck/IpCheckServer.java <port> <cidr> [<cidr>...]  (the usual port is 8089)
package ipcheck;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IpCheckServer {
    private record Network(byte[] address, int bits) {
        boolean contains(byte[] ip) {
            if (ip.length != address.length) return false;
            for (int i = 0; i < bits; i++) {
                int mask = 0x80 >> (i % 8);
                if ((ip[i / 8] & mask) != (address[i / 8] & mask)) return false;
            }
            return true;
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("IP check on http://localhost:" + args[0] + "/is_valid");
    }

    /** Starts the server on the loopback address; stop it with stop(0). */
    public static HttpServer start(int port, String... networks) throws IOException {
        List<Network> nets = new ArrayList<>();
        for (String cidr : networks) {
            String[] parts = cidr.split("/");
            byte[] address = InetAddress.getByName(parts[0]).getAddress();
            nets.add(new Network(address,
                    parts.length > 1 ? Integer.parseInt(parts[1]) : address.length * 8));
        }
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/is_valid", exchange -> {
            byte[] caller = exchange.getRemoteAddress().getAddress().getAddress();
            boolean valid = nets.stream().anyMatch(n -> n.contains(caller));
            byte[] body = ("{\"is_valid\": " + valid + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
