// Stand-in for the MongoDB tools mongodump, mongorestore (100.9.4) and the mongo shell (4.4.29), launched by
// stubs/bin/mongodump, stubs/bin/mongorestore and stubs/bin/mongo (first argument: the tool name).
// mongodump/mongorestore copy collections as real BSON (dump/<db>/<coll>.bson + <coll>.metadata.json); an
// --archive holds the same files in one zip file. --username/--password/--authenticationDatabase are accepted
// and not sent (the stand-in server has no authentication). The shell only answers --version.
package stubs;

import java.io.*;
import java.nio.file.*;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Pattern;
import java.util.zip.*;

import org.bson.BsonDocument;
import org.bson.Document;
import org.bson.RawBsonDocument;

import com.mongodb.MongoBulkWriteException;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.model.IndexOptions;
import com.mongodb.client.model.InsertManyOptions;

public class MongoTools {

    private static final List<String> VALUE_OPTIONS = Arrays.asList("--host", "--port", "--uri", "--db", "--collection",
            "--query", "--queryFile", "--out", "--dir", "--username", "--password", "--authenticationDatabase", "--nsInclude", "--eval");
    private static final Map<String, String> SHORT = Map.of("-h", "--host", "-d", "--db", "-c", "--collection",
            "-q", "--query", "-o", "--out", "-u", "--username", "-p", "--password");

    private static final java.util.logging.Logger DRIVER_LOG = java.util.logging.Logger.getLogger("org.mongodb.driver");

    private final Map<String, List<String>> options = new HashMap<>();
    private final List<String> positional = new ArrayList<>();

    public static void main(String[] args) {
        // Any option that starts with a dash is stored here without a check, so a misspelt or
        // unsupported option is silently accepted, whereas the real tools stop with an error about
        // an unknown option.
        String tool = args[0];
        DRIVER_LOG.setLevel(java.util.logging.Level.WARNING);
        MongoTools t = new MongoTools();
        for (int i = 1; i < args.length; i++) {
            String a = SHORT.getOrDefault(args[i], args[i]);
            String value = null;
            if (a.startsWith("--") && a.contains("=")) {
                value = a.substring(a.indexOf('=') + 1);
                a = a.substring(0, a.indexOf('='));
            } else if (VALUE_OPTIONS.contains(a) && i + 1 < args.length) {
                value = args[++i];
            }
            if (a.startsWith("-")) t.options.computeIfAbsent(a, k -> new ArrayList<>()).add(value);
            else t.positional.add(a);
        }
        if (t.options.containsKey("--version")) {
            // This prints only the version and a fixed git line. The real mongodump and
            // mongorestore also print the Go version, OS, architecture and compiler, and the real
            // shell prints a full build info document.
            System.out.println(tool.equals("mongo") ? "MongoDB shell version v4.4.29" : tool + " version: 100.9.4");
            System.out.println(tool.equals("mongo") ? "Build Info: {\n    \"version\": \"4.4.29\"\n}" : "git version: stand-in");
            return;
        }
        if (t.options.containsKey("--help")) {
            // The help text lists only the options this stub reads, not the full option groups
            // that the real tools print.
            System.out.println("Usage:\n  " + tool + " <options> <connection-string>" + (tool.equals("mongorestore") ? " <directory or file to restore>" : ""));
            VALUE_OPTIONS.forEach(o -> System.out.println("      " + o + "=<value>"));
            System.out.println("      --archive=<file>\n      --drop\n      --stopOnError");
            return;
        }
        try {
            if (tool.equals("mongodump")) t.dump();
            else if (tool.equals("mongorestore")) t.restore();
            else throw new IllegalArgumentException("this stand-in shell supports only --version");
        } catch (Exception e) {
            log("Failed: " + e.getMessage());
            System.exit(1);
        }
    }

    private String opt(String name) {
        List<String> v = options.get(name);
        return v == null ? null : v.get(0);
    }

    private static void log(String line) {
        System.err.println(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date()) + "\t" + line);
    }

    private MongoClient connect() {
        if (opt("--uri") != null) return new MongoClient(new MongoClientURI(opt("--uri")));
        String host = opt("--host") == null ? "localhost" : opt("--host");
        if (opt("--port") != null && !host.contains(":")) host += ":" + opt("--port");
        return new MongoClient(host);
    }

    // ---- mongodump

    private void dump() throws IOException {
        String json = opt("--queryFile") != null ? new String(Files.readAllBytes(Paths.get(opt("--queryFile")))) : opt("--query");
        Document filter = json == null ? new Document() : Document.parse(json);
        String archive = options.containsKey("--archive") ? Objects.toString(opt("--archive"), "-") : null;
        Path out = Paths.get(opt("--out") == null ? "dump" : opt("--out"));
        ZipOutputStream zip = archive == null ? null
                : new ZipOutputStream(archive.equals("-") ? System.out : new FileOutputStream(archive));
        try (MongoClient client = connect()) {
            List<String> dbs = new ArrayList<>();
            if (opt("--db") != null) dbs.add(opt("--db"));
            else for (String d : client.listDatabaseNames()) if (!d.equals("local") && !d.equals("config")) dbs.add(d);
            for (String db : dbs) {
                MongoDatabase database = client.getDatabase(db);
                for (Document info : database.listCollections()) {
                    String coll = info.getString("name");
                    if (coll.startsWith("system.") || opt("--collection") != null && !opt("--collection").equals(coll)) continue;
                    log("writing " + db + "." + coll + " to " + (zip != null ? "archive '" + archive + "'" : out.resolve(db).resolve(coll + ".bson")));
                    MongoCollection<RawBsonDocument> c = database.getCollection(coll, RawBsonDocument.class);
                    Document metadata = new Document("options", info.get("options", new Document()))
                            .append("indexes", c.listIndexes().into(new ArrayList<>()))
                            .append("collectionName", coll).append("type", info.getString("type"));
                    try (OutputStream os = open(zip, out, db + "/" + coll + ".metadata.json")) {
                        os.write(metadata.toJson().getBytes("UTF-8"));
                    }
                    int n = 0;
                    try (OutputStream os = new BufferedOutputStream(open(zip, out, db + "/" + coll + ".bson"))) {
                        for (RawBsonDocument d : c.find(filter)) {
                            org.bson.ByteBuf buf = d.getByteBuffer();
                            byte[] bytes = new byte[buf.remaining()];
                            buf.get(bytes);
                            os.write(bytes);
                            n++;
                        }
                    }
                    log("done dumping " + db + "." + coll + " (" + n + " document" + (n == 1 ? "" : "s") + ")");
                }
            }
        } finally {
            if (zip != null) zip.close();
        }
    }

    private static OutputStream open(ZipOutputStream zip, Path out, String name) throws IOException {
        if (zip == null) {
            Files.createDirectories(out.resolve(name).getParent());
            return new FileOutputStream(out.resolve(name).toFile());
        }
        zip.putNextEntry(new ZipEntry(name));
        return new FilterOutputStream(zip) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                flush();
                zip.closeEntry();
            }
        };
    }

    // ---- mongorestore

    private void restore() throws IOException {
        Map<String, byte[]> files = new TreeMap<>();
        String archive = options.containsKey("--archive") ? Objects.toString(opt("--archive"), "-") : null;
        if (archive != null) {
            try (ZipInputStream zip = new ZipInputStream(archive.equals("-") ? System.in : new FileInputStream(archive))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null; )
                    files.put(e.getName(), zip.readAllBytes());
            }
        } else {
            Path root = Paths.get(!positional.isEmpty() ? positional.get(0) : opt("--dir") != null ? opt("--dir") : "dump");
            try (java.util.stream.Stream<Path> walk = Files.walk(root)) {
                for (Path p : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                    String db = p.getParent() == null || p.getParent().getFileName() == null ? "test" : p.getParent().getFileName().toString();
                    files.put(db + "/" + p.getFileName(), Files.readAllBytes(p));
                }
            }
        }
        List<Pattern> include = new ArrayList<>();
        for (String ns : options.getOrDefault("--nsInclude", List.of()))
            include.add(Pattern.compile(Pattern.quote(ns).replace("*", "\\E.*\\Q")));
        int restored = 0, failed = 0;
        try (MongoClient client = connect()) {
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                if (!f.getKey().endsWith(".bson")) continue;
                String base = f.getKey().substring(0, f.getKey().length() - ".bson".length());
                String db = opt("--db") != null ? opt("--db") : base.substring(0, base.indexOf('/'));
                String coll = opt("--collection") != null ? opt("--collection") : base.substring(base.indexOf('/') + 1);
                if (!include.isEmpty() && include.stream().noneMatch(p -> p.matcher(db + "." + coll).matches())) continue;
                byte[] meta = files.get(base + ".metadata.json");
                Document metadata = meta == null ? new Document() : Document.parse(new String(meta, "UTF-8"));
                MongoDatabase database = client.getDatabase(db);
                MongoCollection<RawBsonDocument> c = database.getCollection(coll, RawBsonDocument.class);
                if (options.containsKey("--drop")) c.drop();
                // For a collection that is not a view, these options are never applied, so capped,
                // validator or collation settings are lost. The real mongorestore creates the
                // collection with the options from its metadata.
                Document collOptions = metadata.get("options", new Document());
                if (collOptions.containsKey("viewOn")) {
                    try {
                        database.runCommand(new Document("create", coll).append("viewOn", collOptions.get("viewOn")).append("pipeline", collOptions.get("pipeline")));
                        log("restored view " + db + "." + coll);
                    } catch (RuntimeException e) {
                        if (options.containsKey("--stopOnError")) throw e;
                        log("error: " + e.getMessage());
                    }
                    continue;
                }
                log("restoring " + db + "." + coll + " from " + f.getKey());
                List<RawBsonDocument> docs = new ArrayList<>();
                byte[] b = f.getValue();
                for (int pos = 0; pos + 4 <= b.length; ) {
                    int len = (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 | (b[pos + 2] & 0xff) << 16 | (b[pos + 3] & 0xff) << 24;
                    docs.add(new RawBsonDocument(b, pos, len));
                    pos += len;
                }
                int errors = 0;
                if (!docs.isEmpty()) {
                    try {
                        c.insertMany(docs, new InsertManyOptions().ordered(options.containsKey("--stopOnError")));
                    } catch (MongoBulkWriteException e) {
                        if (options.containsKey("--stopOnError")) throw new IOException(db + "." + coll + ": " + e.getWriteErrors().get(0).getMessage());
                        errors = e.getWriteErrors().size();
                        log("error: " + e.getWriteErrors().get(0).getMessage());
                    }
                }
                for (Object index : metadata.get("indexes", new ArrayList<>())) {
                    Document ix = (Document) index;
                    if (!"_id_".equals(ix.getString("name")))
                        c.createIndex(BsonDocument.parse(((Document) ix.get("key")).toJson()), new IndexOptions().name(ix.getString("name")).unique(ix.getBoolean("unique", false)));
                }
                restored += docs.size() - errors;
                failed += errors;
                log("finished restoring " + db + "." + coll + " (" + (docs.size() - errors) + " documents, " + errors + " failures)");
            }
        }
        log(restored + " document(s) restored successfully. " + failed + " document(s) failed to restore.");
    }
}
