// Stand-in for a MongoDB server (mongod): the mongo-java-server in-memory backend (with the commands added in
// StandInBackend), listening on 127.0.0.1.
// Run: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.StandInServer -Dexec.args=27017
// Tests: try (StandInServer s = StandInServer.start()) { ... s.getPort() ... }
package stubs;

import de.bwaldvogel.mongo.MongoServer;

public class StandInServer implements AutoCloseable {

    private final MongoServer server;

    private StandInServer(int port) {
        server = new MongoServer(new StandInBackend());
        server.bind("127.0.0.1", port);
    }

    /** Starts a stand-in server on a free port of 127.0.0.1. */
    public static StandInServer start() {
        return new StandInServer(0);
    }

    public int getPort() {
        return server.getLocalAddress().getPort();
    }

    @Override
    public void close() {
        server.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 27017);
        System.out.println("stand-in MongoDB server listening on 127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }
}
