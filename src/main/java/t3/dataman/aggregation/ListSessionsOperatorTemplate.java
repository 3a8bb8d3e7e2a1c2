/*
 * Operator template for $listSessions whose availability depends on the editor's current database
 * and collection.
 */
package t3.dataman.aggregation;

/** $listSessions reads config.system.sessions only, so it is offered only there. */
class ListSessionsOperatorTemplate extends OperatorTemplate {

    ListSessionsOperatorTemplate(final AggregationComposite ac, final String name, final String defaultValue, final int minMajorVersion, final int minMinorVersion) {
        super(ac, name, defaultValue, minMajorVersion, minMinorVersion);
    }

    @Override
    boolean isSelectable() {
        // Only database "config" with collection "system.sessions" qualifies; the constants are on
        // the left of equals, so a null name yields false.
        return "config".equals(ac.getDatabase()) && "system.sessions".equals(ac.getCollectionName());
    }

} // ListSessionsOperatorTemplate
