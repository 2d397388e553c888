/*
 * Stand-in for the game's push server. A GET of <pushUrl><UserType> (see assets/sdk.txt)
 * answers the JSON array of messages stored for that user type in <dir>/<UserType>.json,
 * and 404 where there is none. It listens on 127.0.0.1 only.
 */
package pushserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class PushServer
{
	public static HttpServer start(int port, final File dir) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/push/", exchange -> {
			String userType = exchange.getRequestURI().getPath().substring("/push/".length());
			File messages = new File(dir, userType + ".json");
			if (!messages.isFile())
			{
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] body = Files.readAllBytes(messages.toPath());
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(body);
			}
		});
		server.start();
		return server;
	}
}
