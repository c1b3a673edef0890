/*
 * Accepts TCP connections forever on the port given as first argument, starting a new
 * receiveThread for each accepted socket.
 */
package gprs;

import java.io.IOException;
import java.net.ServerSocket;

public class Server {
	// 监听第一个参数给出的端口，每个连接一个receiveThread
	public static void main(String[] args) throws IOException {
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]));
		System.out.println("listening on " + server.getLocalPort());
		while (true) {
			new receiveThread(server.accept()).start();
		}
	}
}
