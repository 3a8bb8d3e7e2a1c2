// Stand-in for the parts of a MongoDB server (mongod) that the mongo-java-server memory backend lacks:
// views (create with viewOn and collMod, refusing a pipeline with an unknown stage, listCollections,
// find/count/aggregate on a view, drop), explain of
// aggregate/find/count (queryPlanner, COLLSCAN), and users and roles kept as documents in admin.system.users
// and admin.system.roles (usersInfo, rolesInfo, create/update/drop User/Role, grant/revoke privileges and roles).
package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import de.bwaldvogel.mongo.MongoCollection;
import de.bwaldvogel.mongo.MongoDatabase;
import de.bwaldvogel.mongo.backend.CollectionOptions;
import de.bwaldvogel.mongo.backend.aggregation.Aggregation;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

@SuppressWarnings("unchecked")
class StandInBackend extends MemoryBackend {

    private static final String READ = "find listCollections listIndexes collStats dbStats dbHash killCursors changeStream";
    /**
     * Only these five built-in roles are known here, so role() returns null for others such as
     * root or readAnyDatabase. On mongod those roles exist and can be granted and looked up.
     */
    private static final Map<String, String> BUILTIN_ROLES = Map.of(
            "read", READ,
            "readWrite", READ + " insert update remove createCollection createIndex dropCollection dropIndex renameCollectionSameDB convertToCapped",
            "dbAdmin", "bypassDocumentValidation collMod collStats compact convertToCapped createCollection createIndex dbStats dropCollection dropDatabase dropIndex enableProfiler listCollections listIndexes planCacheRead reIndex renameCollectionSameDB validate",
            "userAdmin", "changeCustomData changePassword createRole createUser dropRole dropUser grantRole revokeRole setAuthenticationRestriction viewRole viewUser",
            "dbOwner", "");

    @Override
    public Document handleCommand(Channel channel, String db, String command, Document q) {
        Object arg = q.get(command);
        Document view = arg instanceof String ? view(db, (String) arg) : null;
        switch (command) {
            case "create":
                if (!q.containsKey("viewOn") && view == null) break;
                if (view != null || resolveDatabase(db).resolveCollection((String) arg, false) != null)
                    throw new MongoServerError(48, "Collection already exists. NS: " + db + "." + arg);
                checkPipeline(db, q);
                save(coll(db, "system.views"), new Document("_id", db + "." + arg).append("viewOn", q.get("viewOn"))
                        .append("pipeline", q.getOrDefault("pipeline", new ArrayList<>())));
                return ok();
            case "collMod":
                if (view == null) break;
                checkPipeline(db, q);
                view.put("viewOn", q.getOrDefault("viewOn", view.get("viewOn")));
                view.put("pipeline", q.getOrDefault("pipeline", view.get("pipeline")));
                save(coll(db, "system.views"), view);
                return ok();
            case "drop":
                if (view == null) break;
                coll(db, "system.views").deleteDocuments(new Document("_id", view.get("_id")), 1);
                return ok().append("ns", db + "." + arg);
            case "listCollections":
                return listCollections(channel, db, q);
            case "find":
            case "count":
                if (view == null) break;
                return viewQuery(channel, db, command, q);
            case "aggregate":
                if (q.containsKey("explain") && !Boolean.FALSE.equals(q.get("explain")))
                    return explain(db, q);
                if (view == null) break;
                Document source = resolveView(db, q);
                return super.handleCommand(channel, db, command, source);
            case "explain":
                // The verbosity field of explain is ignored, so the answer never has
                // executionStats. The winning plan is always COLLSCAN even when an index fits,
                // whereas mongod reports IXSCAN in that case.
                return explain(db, (Document) arg);
            default:
                if (command.matches("usersInfo|rolesInfo|(create|update|drop)(User|Role)|grantPrivilegesToRole|revokePrivilegesFromRole|grantRolesToUser|revokeRolesFromUser"))
                    return userCommand(db, command, arg, q);
        }
        return super.handleCommand(channel, db, command, q);
    }

    private static Document ok() {
        return new Document("ok", 1.0);
    }

    private MongoCollection<?> coll(String db, String name) {
        MongoDatabase d = resolveDatabase(db);
        MongoCollection<?> c = d.resolveCollection(name, false);
        return c != null ? c : d.createCollectionOrThrowIfExists(name, CollectionOptions.withDefaults());
    }

    private static Document one(MongoCollection<?> c, Object id) {
        for (Document d : c.handleQuery(new Document("_id", id)))
            return d.cloneDeeply();
        return null;
    }

    private static List<Document> all(MongoCollection<?> c) {
        List<Document> list = new ArrayList<>();
        c.handleQuery(new Document()).forEach(d -> list.add(d.cloneDeeply()));
        return list;
    }

    private static synchronized void save(MongoCollection<?> c, Document d) {
        c.deleteDocuments(new Document("_id", d.get("_id")), 1);
        c.insertDocuments(List.of(d));
    }

    // ---- views

    private Document view(String db, String name) {
        MongoCollection<?> c = resolveDatabase(db).resolveCollection("system.views", false);
        return c == null ? null : one(c, db + "." + name);
    }

    /** A view's pipeline with a stage the server doesn't know is refused, as the server refuses it. */
    private void checkPipeline(String db, Document q) {
        Aggregation.fromPipeline(q.getOrDefault("pipeline", new ArrayList<>()), this::resolveDatabase, resolveDatabase(db), null, oplog);
    }

    /** The aggregate command on the view's source collection, with the view pipelines prepended. */
    private Document resolveView(String db, Document q) {
        Document source = q.clone();
        Document view;
        while ((view = view(db, (String) source.get("aggregate"))) != null) {
            List<Object> pipeline = new ArrayList<>((List<Object>) view.get("pipeline"));
            pipeline.addAll((List<Object>) source.getOrDefault("pipeline", List.of()));
            source.put("aggregate", view.get("viewOn"));
            source.put("pipeline", pipeline);
        }
        return source;
    }

    private Document listCollections(Channel channel, String db, Document q) {
        // The base backend answers admin only with admin commands; its users and roles collections are listed here too.
        Document result = "admin".equals(db) ? resolveDatabase(db).handleCommand(channel, "listCollections", q, this::resolveDatabase, oplog)
                : super.handleCommand(channel, db, "listCollections", q);
        List<Document> batch = (List<Document>) ((Document) result.get("cursor")).get("firstBatch");
        batch.removeIf(d -> "system.views".equals(d.get("name")));
        MongoCollection<?> views = resolveDatabase(db).resolveCollection("system.views", false);
        // Only a plain name in the filter is applied to views. mongod applies the whole
        // listCollections filter, such as type or a $regex on the name.
        Object name = q.get("filter") instanceof Document ? ((Document) q.get("filter")).get("name") : null;
        if (views != null)
            for (Document v : all(views)) {
                String viewName = ((String) v.get("_id")).substring(db.length() + 1);
                if (name == null || name.equals(viewName))
                    batch.add(new Document("name", viewName).append("type", "view")
                            .append("options", new Document("viewOn", v.get("viewOn")).append("pipeline", v.get("pipeline")))
                            .append("info", new Document("readOnly", true)));
            }
        if (name != null)
            batch.removeIf(d -> !name.equals(d.get("name")));
        return result;
    }

    /** find or count on a view as an aggregation (also gives the pipeline that explain shows). */
    private static Document asAggregate(String command, Document q) {
        List<Object> pipeline = new ArrayList<>();
        Object filter = q.get(command.equals("count") ? "query" : "filter");
        if (filter != null) pipeline.add(new Document("$match", filter));
        if (q.get("sort") != null) pipeline.add(new Document("$sort", q.get("sort")));
        if (q.get("skip") instanceof Number && ((Number) q.get("skip")).intValue() > 0)
            pipeline.add(new Document("$skip", q.get("skip")));
        if (q.get("limit") instanceof Number && ((Number) q.get("limit")).intValue() != 0)
            pipeline.add(new Document("$limit", Math.abs(((Number) q.get("limit")).intValue())));
        if (q.get("projection") instanceof Document && !((Document) q.get("projection")).isEmpty())
            pipeline.add(new Document("$project", q.get("projection")));
        if (command.equals("count")) pipeline.add(new Document("$count", "n"));
        return new Document("aggregate", q.get(command)).append("pipeline", pipeline)
                .append("cursor", new Document("batchSize", q.getOrDefault("batchSize", 101)));
    }

    private Document viewQuery(Channel channel, String db, String command, Document q) {
        Document result = super.handleCommand(channel, db, "aggregate", resolveView(db, asAggregate(command, q)));
        if (!command.equals("count")) return result;
        List<Document> batch = (List<Document>) ((Document) result.get("cursor")).get("firstBatch");
        return ok().append("n", batch.isEmpty() ? 0 : batch.get(0).get("n"));
    }

    private Document explain(String db, Document inner) {
        String command = inner.keySet().iterator().next();
        Document source = resolveView(db, command.equals("aggregate") ? inner : asAggregate(command, inner));
        List<Object> pipeline = (List<Object>) source.get("pipeline");
        Object filter = !pipeline.isEmpty() && ((Document) pipeline.get(0)).containsKey("$match")
                ? ((Document) pipeline.get(0)).get("$match") : new Document();
        return new Document("queryPlanner", new Document("plannerVersion", 1)
                .append("namespace", db + "." + source.get("aggregate"))
                .append("indexFilterSet", false)
                .append("parsedQuery", filter)
                .append("pipeline", pipeline)
                .append("winningPlan", new Document("stage", "COLLSCAN").append("filter", filter).append("direction", "forward"))
                .append("rejectedPlans", new ArrayList<>()))
                .append("ok", 1.0);
    }

    // ---- users and roles

    private static List<Object> refs(Object list, String key, String db) {
        List<Object> out = new ArrayList<>();
        for (Object r : list instanceof List ? (List<?>) list : List.of(list))
            out.add(r instanceof String ? new Document(key, r).append("db", db) : r);
        return out;
    }

    private static boolean flag(Object value) {
        return Boolean.TRUE.equals(value) || value instanceof Number && ((Number) value).intValue() != 0;
    }

    private Document role(String name, String db) {
        Document stored = one(coll("admin", "system.roles"), db + "." + name);
        if (stored != null || !BUILTIN_ROLES.containsKey(name))
            return stored;
        String actions = BUILTIN_ROLES.get(name);
        return new Document("_id", db + "." + name).append("role", name).append("db", db).append("isBuiltin", true)
                .append("privileges", actions.isEmpty() ? new ArrayList<>() : new ArrayList<>(List.of(
                        new Document("resource", new Document("db", db).append("collection", ""))
                                .append("actions", Arrays.asList(actions.split(" "))))))
                .append("roles", actions.isEmpty() ? refs(List.of("readWrite", "dbAdmin", "userAdmin"), "role", db) : new ArrayList<>());
    }

    private void inherit(List<?> roles, Set<Document> seen, List<Object> privileges) {
        for (Object o : roles) {
            Document r = (Document) o;
            Document def = role((String) r.get("role"), (String) r.get("db"));
            if (def != null && seen.add(new Document("role", r.get("role")).append("db", r.get("db")))) {
                privileges.addAll((List<?>) def.get("privileges"));
                inherit((List<?>) def.get("roles"), seen, privileges);
            }
        }
    }

    /** Adds inheritedRoles (and with showPrivileges the privileges) to a user or role document for output. */
    private Document describe(Document d, boolean showPrivileges) {
        Set<Document> seen = new LinkedHashSet<>();
        List<Object> privileges = new ArrayList<>((List<?>) d.getOrDefault("privileges", List.of()));
        inherit((List<?>) d.get("roles"), seen, privileges);
        d.put("inheritedRoles", new ArrayList<>(seen));
        if (d.containsKey("role")) d.putIfAbsent("isBuiltin", false);
        if (showPrivileges) d.put("inheritedPrivileges", privileges);
        else d.remove("privileges");
        return d;
    }

    private synchronized Document userCommand(String db, String command, Object arg, Document q) {
        boolean isUser = command.contains("User") || command.equals("usersInfo");
        String key = isUser ? "user" : "role";
        MongoCollection<?> store = coll("admin", isUser ? "system.users" : "system.roles");
        if (command.endsWith("Info")) {
            List<Document> found = new ArrayList<>();
            if (arg instanceof Number || arg instanceof Document && ((Document) arg).containsKey("forAllDBs")) {
                for (Document d : all(store))
                    if (!(arg instanceof Number) || db.equals(d.get("db"))) found.add(d);
                if (flag(q.get("showBuiltinRoles")))
                    for (String name : BUILTIN_ROLES.keySet()) found.add(role(name, db));
            } else {
                for (Object r : refs(arg, key, db)) {
                    Document ref = (Document) r;
                    Document d = isUser ? one(store, ref.get("db") + "." + ref.get("user")) : role((String) ref.get("role"), (String) ref.get("db"));
                    if (d != null) found.add(d);
                }
            }
            found.forEach(d -> describe(d, flag(q.get("showPrivileges"))));
            return ok().append(isUser ? "users" : "roles", found);
        }
        String id = db + "." + arg;
        Document d = one(store, id);
        if (command.startsWith("create")) {
            if (d != null || !isUser && BUILTIN_ROLES.containsKey(arg))
                throw new MongoServerError(isUser ? 51003 : 51002, (isUser ? "User \"" : "Role \"") + arg + "@" + db + "\" already exists");
            // Fields like pwd, mechanisms and authenticationRestrictions are not kept, so users
            // here have no credentials. mongod stores SCRAM credentials for each user it creates.
            d = new Document("_id", id).append(key, arg).append("db", db);
            if (!isUser) d.put("privileges", q.getOrDefault("privileges", new ArrayList<>()));
            d.put("roles", new ArrayList<>());
        } else if (d == null) {
            throw new MongoServerError(isUser ? 11 : 31, (isUser ? "Could not find user \"" : "Could not find role \"") + arg + "@" + db + "\"");
        }
        if (command.startsWith("drop")) {
            store.deleteDocuments(new Document("_id", id), 1);
            return ok();
        }
        List<Object> roles = (List<Object>) d.get("roles");
        List<Object> privileges = (List<Object>) d.get("privileges");
        if (q.containsKey("roles")) {
            // Granted roles are added without checking that they exist. mongod refuses an unknown
            // role with RoleNotFound.
            List<Object> given = refs(q.get("roles"), "role", db);
            if (command.startsWith("grant")) given.stream().filter(r -> !roles.contains(r)).forEach(roles::add);
            else if (command.startsWith("revoke")) roles.removeAll(given);
            else d.put("roles", given);
        }
        if (q.containsKey("customData")) d.put("customData", q.get("customData"));
        if (q.containsKey("privileges") && command.contains("Privileges")) {
            for (Object o : (List<?>) q.get("privileges")) {
                Document p = (Document) o;
                Document have = (Document) privileges.stream().filter(x -> ((Document) x).get("resource").equals(p.get("resource"))).findFirst().orElse(null);
                if (have == null && command.startsWith("grant")) privileges.add(p);
                else if (have != null) {
                    List<Object> actions = (List<Object>) have.get("actions");
                    if (command.startsWith("grant")) ((List<?>) p.get("actions")).stream().filter(a -> !actions.contains(a)).forEach(actions::add);
                    else actions.removeAll((List<?>) p.get("actions"));
                    if (actions.isEmpty()) privileges.remove(have);
                }
            }
        } else if (q.containsKey("privileges")) {
            d.put("privileges", q.get("privileges"));
        }
        save(store, d);
        return ok();
    }
}
