package t3.dataman.aggregation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** One stage of the pipeline: its 1-based number, operator, specification text and whether it is included. */
public class Stage {

    private int number;
    private String operator;
    private String specification;
    private boolean enabled;
    private boolean restoreFailed;
    private List<StageLine> lines;

    static Stage create(final int number, final String operator, final String specification, final boolean enabled, final boolean restoreFailed) {
        final Stage stage = new Stage();
        stage.number = number;
        stage.operator = operator;
        stage.setSpecification(specification);
        stage.enabled = enabled;
        stage.restoreFailed = restoreFailed;
        return stage;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(final int number) {
        this.number = number;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(final String operator) {
        this.operator = operator;
    }

    public String getSpecification() {
        return specification;
    }

    public void setSpecification(final String specification) {
        this.specification = specification;
        lines = null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    boolean isRestoreFailed() {
        return restoreFailed;
    }

    void setRestoreFailed(final boolean restoreFailed) {
        this.restoreFailed = restoreFailed;
    }

    /** "Stage 2", marked when the stage is left out of the pipeline if withState is set. */
    String getTitle(final boolean withState) {
        return "Stage " + number + (withState && !enabled ? " (excluded)" : "");
    }

    /** The specification's lines, the child rows of the stage in the pipeline tree. */
    List<StageLine> getLines() {
        if (lines == null) {
            lines = new ArrayList<>();
            for (final String line : specification.split("\n", -1)) {
                lines.add(new StageLine(line, this));
            }
        }
        return lines;
    }

    /** Stores the stage as its own state; the map holds its "id" in the state store. */
    Map saveState(final AggregationState state) {
        return state.saveStage(this);
    }

} // Stage
