package t3.utils.roles;

import java.util.ArrayList;
import java.util.List;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

/**
 * A privilege of a role: a resource (a database, a collection, the cluster or any resource) and the actions allowed on it.
 */
public class Privilege {

    /** Database of the resource; "" means every database. Null for the cluster and any-resource. */
    public final String db;

    /** Collection of the resource; "" means every collection of the database. */
    public final String collection;

    public final boolean cluster;

    public final boolean anyResource;

    public final List<String> actions;


    public Privilege(String db, String collection, boolean cluster, boolean anyResource, List<String> actions) {
        this.db = db;
        this.collection = collection;
        this.cluster = cluster;
        this.anyResource = anyResource;
        this.actions = actions;
    }


    /** Reads a privilege document of the server, { resource: {...}, actions: [...] }. */
    public static Privilege fromDBObject(DBObject doc) {
        DBObject resource = (DBObject) doc.get("resource");
        List<String> actions = new ArrayList<>();
        for (Object action : (List<?>) doc.get("actions")) {
            actions.add(String.valueOf(action));
        }
        return new Privilege((String) resource.get("db"), (String) resource.get("collection"),
            Boolean.TRUE.equals(resource.get("cluster")), Boolean.TRUE.equals(resource.get("anyResource")), actions);
    }


    public DBObject toDBObject() {
        BasicDBObject resource = new BasicDBObject();
        if (cluster) {
            resource.put("cluster", true);
        }
        else if (anyResource) {
            resource.put("anyResource", true);
        }
        else {
            resource.append("db", db).append("collection", collection);
        }
        BasicDBList list = new BasicDBList();
        list.addAll(actions);
        return new BasicDBObject("resource", resource).append("actions", list);
    }


    /** True for the cluster, any resource, or every database. */
    public boolean isGlobal() {
        return cluster || anyResource || db == null || db.isEmpty();
    }


    /** True for a whole database. */
    public boolean isDatabase() {
        return !isGlobal() && (collection == null || collection.isEmpty());
    }


    /** The resource as one line: "cluster", "any resource", "shop", "shop.orders", "*.orders". */
    public String toShortString() {
        if (cluster) {
            return "cluster";
        }
        if (anyResource) {
            return "any resource";
        }
        String database = db == null || db.isEmpty() ? "*" : db;
        return collection == null || collection.isEmpty() ? database : database + "." + collection;
    }

}
