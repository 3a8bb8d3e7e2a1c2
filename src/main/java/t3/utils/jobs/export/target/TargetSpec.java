package t3.utils.jobs.export.target;

import t3.utils.transfer.pipeline.output.OutputDestination;

/** Another name of OutputDestination. */
public interface TargetSpec extends OutputDestination {
}
