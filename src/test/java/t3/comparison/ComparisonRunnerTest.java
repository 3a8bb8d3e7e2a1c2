/*
 * Runs ComparisonRunner against one local server in three ways. Matching on k with two source
 * documents sharing a value checks multiple-match and missing-field counts; a progress listener
 * that cancels checks the cancelled result; and a filter that is not JSON checks that the failed
 * hook gets the error while the result still gets an end time.
 */
package t3.comparison;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.MongoClient;

import stubs.StandInServer;
import t3.comparison.core.CollectionSpec;
import t3.comparison.core.ComparisonConfig;
import t3.comparison.core.ComparisonResult;
import t3.comparison.core.MatchCounts;

class ComparisonRunnerTest {

    static ComparisonConfig config(String matchFields) {
        ComparisonConfig config = new ComparisonConfig(new CollectionSpec("shop", "a"), new CollectionSpec("shop", "b"));
        config.setMatchFields(matchFields);
        return config;
    }

    @Test
    void multipleMatchesCancelAndBadFilter() {
        // Both resources are closed by the try, so client and server are gone even when an
        // assertion fails.
        try (StandInServer server = StandInServer.start(); MongoClient client = new MongoClient("127.0.0.1", server.getPort())) {
            DB db = client.getDB("shop");
            // Two source documents share k = 1 and the third has no k, while the target has one k
            // = 1 document; matching on k thus gives one group with several matches and one source
            // document missing the field.
            db.getCollection("a").insert(new BasicDBObject("_id", 1).append("k", 1), new BasicDBObject("_id", 2).append("k", 1),
                new BasicDBObject("_id", 3));
            db.getCollection("b").insert(new BasicDBObject("_id", 5).append("k", 1));

            ComparisonResult result = new ComparisonRunner().run(config("k"), client, client);
            assertEquals(1, result.getMultipleMatches().size());
            assertEquals(1, result.getSourceMissingMatchFieldsCount());
            assertEquals(0, (int) MatchCounts.count(result.getMultipleMatches()).getFirst());
            assertEquals(1, (int) MatchCounts.count(result.getMultipleMatches()).getSecond());

            ComparisonRunner cancelled = new ComparisonRunner();
            // The listener cancels on the first progress report, so the run stops before any
            // target document is counted, hence the count of 0 below.
            cancelled.addProgressListener((done, status) -> cancelled.cancel());
            result = cancelled.run(config("_id"), client, client);
            assertTrue(result.isCancelled());
            assertEquals(0, result.getTargetDocumentCount());

            ComparisonConfig bad = config("_id");
            bad.getSource().setFilterQuery("not json");
            AtomicReference<Throwable> failure = new AtomicReference<>();
            // failed is overridden to capture the error in the AtomicReference, which the
            // assertions then read.
            result = new ComparisonRunner() {
                @Override
                protected void failed(Throwable error) {
                    failure.set(error);
                }
            }.run(bad, client, client);
            assertNotNull(failure.get());
            // The end time is set even though the run failed.
            assertNotNull(result.getEndTime());
        }
    }
}
