// Stand-in Paper server (stubs/): the console of the plain replacement server, not the real Paper.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.bukkit.Server;

/** java -jar paper-standin.jar <plugin.jar>: loads and enables the plug-in, reads console lines until stop, then disables it. */
public final class Main {
    private Main() { }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar paper-standin.jar <plugin.jar>");
            System.exit(2);
        }
        Server server = new Server(new File("."), System.out);
        server.loadPlugin(new File(args[0]));
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.print("> " + line);
            if (!console.execute(line)) break;
        }
        server.shutdown();
    }
}
